package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StringUtil
import play.api.db.Database

/**
 * Anorm DAO for pluviometer chronic measures
 */
class PluvioAnormChronicDao @Inject()(implicit database: Database, logUtil: LogUtil)
  extends ChronicPluvioDao {

  override def getLastMeasure(ids: Seq[Int]): Seq[PluvioChronicMeasure] = {
    database.withConnection { implicit c =>
      // An empty IN () list is invalid SQL, so skip the query and return Nil.
      if(ids.isEmpty)
        Nil
      else {
        // #$ splices s into the SQL text verbatim, not as a bind parameter.
        val s = StringUtil.inList(ids)
        // Joins each gauge and type to its latest datemesure; several rows sharing that date all
        // come back. valeur prefers the corrected value.
        SQL"""SELECT ch.codepluviometre, ch.typeid, ch.datemesure, ch.valeurmesure, coalesce(ch.valeurmesurecorrigee, ch.valeurmesure) valeur, ch.modemesure, ch.statutmesure, ch.qualificationmesure, ch.naturemesure, ch.pointinitial, ch.coderesponsablevalidation, ch.codegestionnaire, ch.codeproducteur, ch.jobexecutionid, ch.datecreation, ch.datemaj, ch.loginmaj, ch.codepoint
                      FROM chroniques_pluvio ch
                      INNER JOIN (
                          SELECT ch2.codepluviometre, ch2.typeid, MAX(datemesure) AS max_datemesure
                          FROM chroniques_pluvio ch2
                          GROUP BY ch2.codepluviometre, ch2.typeid
                      ) last_measure ON (ch.typeid = last_measure.typeid
                      AND ch.datemesure = last_measure.max_datemesure
                      AND ch.codepluviometre = last_measure.codepluviometre)
                      WHERE ch.codepluviometre IN (#$s)
                      """.as(PluvioChronicMeasure.parser.*)
      }
    }
  }

}
