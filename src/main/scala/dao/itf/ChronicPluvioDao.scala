/*
 * Declares the chronic rain-gauge operations callers use: latest measures, a gauge's measures over
 * a period, summaries per gauge, batched upserts and a table count.
 */
package dao.itf

import _root_.dao.anorms.PluvioAnormChronicDao
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import org.joda.time.DateTime
import situation.{PluvioMeasuresSituation, PluvioSituationSQL}

/**
 * Guice injects the Anorm DAO wherever this trait has no explicit binding.
 */
@ImplementedBy(classOf[PluvioAnormChronicDao])
trait ChronicPluvioDao {

  def getLastMeasure(ids: Seq[Int]) : Seq[PluvioChronicMeasure]

  def getMeasures(id: Int, dataType: Int, startDate: DateTime, endDate: DateTime): Seq[PluvioChronicMeasure]

  def getMeasuresSituation(ids: Seq[Long]): Seq[PluvioMeasuresSituation]

  def getSituation(dataType: Int, startDate: DateTime, endDate: DateTime): Seq[PluvioSituationSQL]

  /**
   * Returns (updated, inserted) row counts, in that order.
   */
  def addOrUpdateMeasures(measures: Seq[PluvioChronicMeasure], user: String): (Int, Int)

  def countMeasures(): Long

}
