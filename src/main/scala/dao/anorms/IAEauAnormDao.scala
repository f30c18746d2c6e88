/*
 * Anorm SQL access to IAEau prediction models (table iaeau_modeles) and their predicted measures
 * (table iaeau_mesures). Each method borrows a connection from the injected Database. Replacing a
 * station's models and deleting a model run inside a transaction, so their several statements
 * commit or roll back together. The private `insert` takes the caller's implicit connection, so it
 * joins the transaction of `setModels` and returns the generated model id.
 */
package dao.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.{get, int, long}
import anorm.JodaParameterMetaData._
import anorm._
import dao.itf.IAEauDao
import fr.aquasys.utils.DateTimeFormatUtil._
import iaeau.{IAEauModel, PredMeasure}
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{JsObject, Json}

class IAEauAnormDao @Inject()(implicit database: Database) extends IAEauDao {

  override def getModels(stationId: Int): Seq[IAEauModel] = database.withConnection { implicit c =>
    SQL"SELECT * FROM iaeau_modeles WHERE codestation = $stationId ORDER BY idmodele".as(IAEauModel.parser.*)
  }

  override def getModel(id: Int): Option[IAEauModel] = database.withConnection { implicit c =>
    SQL"SELECT * FROM iaeau_modeles WHERE idmodele = $id".as(IAEauModel.parser.singleOpt)
  }

  /**
   * Deletes every model of the station and then inserts the new ones, with stationId forced to the
   * given station. The result is how many models were inserted, not their ids.
   */
  override def setModels(stationId: Int, models: Seq[IAEauModel]): Int = database.withTransaction { implicit c =>
    SQL"DELETE FROM iaeau_modeles WHERE codestation = $stationId".executeUpdate()
    models.map(model => insert(model.copy(stationId = stationId))).size
  }

  /**
   * Returns the new model's generated id, not a row count.
   */
  override def createModel(model: IAEauModel): Int = database.withConnection(implicit c => insert(model))

  /**
   * Every column is overwritten from the model, and the model is matched by idModel; 0 rows
   * updated means the controller answers 404.
   */
  override def updateModel(model: IAEauModel): Int = database.withConnection { implicit c =>
    import model._
    SQL"""UPDATE iaeau_modeles SET codestation = $stationId, nom = $name, typemodele = $typeModel, horizon = $horizon,
          parametres = $parameters WHERE idmodele = $idModel""".executeUpdate()
  }

  /**
   * Measures are removed before their model inside the transaction. Only the model deletion count
   * is returned, so an unknown id yields 0.
   */
  override def deleteModel(id: Int): Int = database.withTransaction { implicit c =>
    SQL"DELETE FROM iaeau_mesures WHERE idmodele = $id".executeUpdate()
    SQL"DELETE FROM iaeau_modeles WHERE idmodele = $id".executeUpdate()
  }

  override def getCalculatedMeasures(id: Int, calculationDate: DateTime): Seq[PredMeasure] =
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM iaeau_mesures WHERE idmodele = $id AND datecalcul = $calculationDate
            ORDER BY datemesure""".as(PredMeasure.parser.*)
    }

  override def getModelResultDates(id: Int): Seq[DateTime] = database.withConnection { implicit c =>
    // Gives each distinct calculation date once, oldest first; three rows over two dates give two
    // results.
    SQL"SELECT DISTINCT datecalcul FROM iaeau_mesures WHERE idmodele = $id ORDER BY datecalcul".as(get[DateTime](1).*)
  }

  override def getPredMeasuresStats(stationId: Int): Seq[JsObject] = database.withConnection { implicit c =>
    // Gives one row per model of the station, with its measure count and the first and last
    // measure dates.
    SQL"""SELECT idmodele, COUNT(*), MIN(datemesure), MAX(datemesure) FROM iaeau_mesures
          JOIN iaeau_modeles USING (idmodele) WHERE codestation = $stationId GROUP BY idmodele ORDER BY idmodele"""
      .as((int(1) ~ long(2) ~ get[DateTime](3) ~ get[DateTime](4)).map { case id ~ count ~ firstDate ~ lastDate =>
        Json.obj("idModel" -> id, "count" -> count, "firstDate" -> firstDate, "lastDate" -> lastDate)
      }.*)
  }

  override def getPredMeasuresWithHorizon(stationId: Int, horizon: Int): Seq[PredMeasure] =
    database.withConnection { implicit c =>
      // The horizon column is qualified because both joined tables have one. Rows are ordered by
      // model id, then by measure date.
      SQL"""SELECT m.* FROM iaeau_mesures m JOIN iaeau_modeles USING (idmodele)
            WHERE codestation = $stationId AND m.horizon = $horizon ORDER BY idmodele, datemesure""".as(PredMeasure.parser.*)
    }

  private def insert(model: IAEauModel)(implicit c: Connection): Int = {
    import model._
    // RETURNING hands back the generated idmodele, which `single` reads.
    SQL"""INSERT INTO iaeau_modeles (codestation, nom, typemodele, horizon, parametres)
          VALUES ($stationId, $name, $typeModel, $horizon, $parameters) RETURNING idmodele""".as(int(1).single)
  }

}
