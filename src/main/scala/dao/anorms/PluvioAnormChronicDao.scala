/*
 * Reads and writes rain-gauge chronic measures in the chroniques_pluvio table through Anorm string
 * interpolation, running each method inside a connection or transaction borrowed from the injected
 * Play Database. Reads over the whole history share the measures derived table, which adds a
 * valeur column holding the corrected value when present, else the raw one. Rows are mapped by the
 * parsers of PluvioChronicMeasure, PluvioMeasuresSituation and PluvioSituationSQL. Writes update
 * each measure's row by gauge, type and date, and insert one when nothing matched. No state beyond
 * the injected database is kept between calls.
 */
package dao.anorms

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm._
import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StringUtil
import org.joda.time.DateTime
import play.api.db.Database
import situation.{PluvioMeasuresSituation, PluvioSituationSQL}

/**
 * Anorm DAO for pluviometer chronic measures
 */
class PluvioAnormChronicDao @Inject()(implicit database: Database, logUtil: LogUtil)
  extends ChronicPluvioDao {

  /**
   * The subquery takes MAX over every gauge in the table; the IN filter narrows only the outer
   * rows.
   */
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

  /**
   * Spliced with #$ as SQL text, not bound, so it must stay a constant; for example a null
   * corrected value with raw 2.5 gives valeur 2.5.
   */
  private val measures = "(SELECT *, coalesce(valeurmesurecorrigee, valeurmesure) valeur FROM chroniques_pluvio) ch"

  override def getMeasures(id: Int, dataType: Int, startDate: DateTime, endDate: DateTime): Seq[PluvioChronicMeasure] =
    database.withConnection { implicit c =>
      // Gauge, type and both dates are bind parameters; BETWEEN includes both bounds, and rows
      // come back oldest first.
      SQL"""SELECT * FROM #$measures WHERE codepluviometre = $id AND typeid = $dataType
            AND datemesure BETWEEN $startDate AND $endDate ORDER BY datemesure""".as(PluvioChronicMeasure.parser.*)
    }

  override def getMeasuresSituation(ids: Seq[Long]): Seq[PluvioMeasuresSituation] =
    // Here ids go through Anorm's Seq parameter expansion rather than text splicing; the empty
    // guard still avoids an empty IN list.
    if (ids.isEmpty) Nil else database.withConnection { implicit c =>
      // lastdate repeats maxdate. Each array_agg(...)[1] takes the first element of a sorted
      // array: the value at the latest date, the date of the smallest valeur, and, with DESC NULLS
      // LAST, the date of the largest non-null valeur, since a plain descending sort puts nulls
      // first in PostgreSQL.
      SQL"""SELECT codepluviometre, typeid, MIN(datemesure) mindate, MAX(datemesure) maxdate, COUNT(*) nbmesure,
            MAX(datemesure) lastdate, (array_agg(valeur ORDER BY datemesure DESC))[1]::real lastvaleur,
            (array_agg(datemesure ORDER BY valeur))[1] datemesuremin, MIN(valeur)::real minmesure,
            (array_agg(datemesure ORDER BY valeur DESC NULLS LAST))[1] datemesuremax, MAX(valeur)::real maxmesure
            FROM #$measures WHERE codepluviometre IN ($ids) GROUP BY codepluviometre, typeid
            ORDER BY codepluviometre, typeid""".as(PluvioMeasuresSituation.parser.*)
    }

  override def getSituation(dataType: Int, startDate: DateTime, endDate: DateTime): Seq[PluvioSituationSQL] =
    database.withConnection { implicit c =>
      // COUNT(*) counts rows with null valeur too, while MIN, MAX, AVG and SUM skip them; MAX of
      // status and qualification gives the highest code in the window, not the latest one.
      SQL"""SELECT codepluviometre, MIN(datemesure), MAX(datemesure), MIN(valeur), MAX(valeur), AVG(valeur),
            COUNT(*)::int, SUM(valeur), MAX(statutmesure), MAX(qualificationmesure) FROM #$measures
            WHERE typeid = $dataType AND datemesure BETWEEN $startDate AND $endDate
            GROUP BY codepluviometre ORDER BY codepluviometre""".as(PluvioSituationSQL.parser.*)
    }

  override def addOrUpdateMeasures(measures: Seq[PluvioChronicMeasure], user: String): (Int, Int) =
    database.withTransaction { implicit c =>
      // Accumulator is (updated, inserted); for three measures of which two already exist, the
      // result is (2, 1).
      measures.foldLeft((0, 0)) { case ((updated, inserted), measure) =>
        import measure._
        // initialValue goes to the raw column and value to the corrected one; the insert below
        // maps them the same way.
        val update = SQL"""UPDATE chroniques_pluvio SET valeurmesure = $initialValue, valeurmesurecorrigee = $value,
              modemesure = $measureMode, statutmesure = $status, qualificationmesure = $qualification, datemaj = now(),
              loginmaj = $user WHERE codepluviometre = $pluviometerId AND typeid = $typeId AND datemesure = $date""".executeUpdate()
        // A zero-row update falls through to the insert; the surrounding transaction rolls back
        // every earlier row if any statement fails.
        if (update > 0) (updated + update, inserted)
        else (updated, inserted + SQL"""INSERT INTO chroniques_pluvio (codepluviometre, typeid, datemesure, valeurmesure,
              valeurmesurecorrigee, modemesure, statutmesure, qualificationmesure, datecreation, datemaj, loginmaj)
              VALUES ($pluviometerId, $typeId, $date, $initialValue, $value, $measureMode, $status, $qualification,
              now(), now(), $user)""".executeUpdate())
      }
    }

  override def countMeasures(): Long = database.withConnection { implicit c =>
    // COUNT without GROUP BY always yields exactly one row, so single does not fail here.
    SQL"SELECT COUNT(*) FROM chroniques_pluvio".as(SqlParser.long(1).single)
  }

}
