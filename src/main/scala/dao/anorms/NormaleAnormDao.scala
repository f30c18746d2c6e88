/*
 * Anorm SQL for the monthly pluviometer normals. Reads return rows ordered by month, and writes
 * replace a station's whole set inside one transaction.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.NormaleDao
import domain.input.NormaleInput
import model.Normale
import play.api.db.Database

class NormaleAnormDao @Inject()(implicit database: Database) extends NormaleDao {

  override def get(id: Int): Seq[Normale] = database.withConnection { implicit c =>
    SQL"SELECT * FROM normales_pluvio WHERE codepluviometre = $id ORDER BY mois".as(Normale.parser.*)
  }

  /**
   * The delete and the inserts share one transaction. The result sums each insert's row count, so
   * an empty list removes all of the station's normals and returns 0.
   */
  override def replace(id: Int, normales: Seq[NormaleInput]): Int = database.withTransaction { implicit c =>
    SQL"DELETE FROM normales_pluvio WHERE codepluviometre = $id".executeUpdate()
    normales.map(normale => SQL"""INSERT INTO normales_pluvio (codepluviometre, mois, valeur, titre, etp, pluieefficace)
          VALUES ($id, ${normale.month.toInt}, ${normale.value}, ${normale.title}, ${normale.etp}, ${normale.effectiveRain})"""
      .executeUpdate()).sum
  }

}
