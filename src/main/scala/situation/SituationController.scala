/*
 * RPC handlers for the rainfall situation: key figures, per-station measure statistics, and
 * per-station situations over a period with their threshold labels. Both period forms, start and
 * end dates or a number of days back from a date, are resolved to a start and an end and share the
 * private `situation` method.
 */
package situation

import javax.inject.Inject

import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.pluviometry.itf.PluviometerDao
import fr.aquasys.daeau.station.threshold.StationThresholdDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.DateTimeFormatUtil._
import model.KeyFigure
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.ThresholdPluvioUtil

class SituationController @Inject()(chronicPluvioDao: ChronicPluvioDao,
                                    stationThresholdDao: StationThresholdDao,
                                    pluviometerDao: PluviometerDao,
                                    logUtil: LogUtil) {

  /**
   * Ids are read as Long here, where most other handlers read Int.
   */
  val longIdsRead: Reads[Seq[Long]] = (JsPath \ "ids").read[Seq[Long]]

  val situationDaysRead: Reads[(Int, Int, DateTime)] =
    ((JsPath \ "dataType").read[Int] and (JsPath \ "days").read[Int] and (JsPath \ "date").read[DateTime]).tupled

  val situationRead: Reads[(Int, DateTime, DateTime)] =
    ((JsPath \ "dataType").read[Int] and (JsPath \ "startDate").read[DateTime] and (JsPath \ "endDate").read[DateTime]).tupled

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate situation : " + errors)

  def getKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(Seq(
      KeyFigure(pluviometerDao.getAll(None, None).size.toString, "pluviometers"),
      KeyFigure(chronicPluvioDao.countMeasures().toString, "measures"))).toString

  def getPluviometersSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(longIdsRead).fold(invalid, ids => Json.toJson(chronicPluvioDao.getMeasuresSituation(ids)).toString)

  def getPluvioSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(situationRead).fold(invalid, { case (dataType, startDate, endDate) =>
      situation(dataType, startDate, endDate)
    })

  def getPluvioDaySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(situationDaysRead).fold(invalid, { case (dataType, days, date) =>
      // The window starts `days` days before `date`; for example, day 3 with days 2 covers day 1
      // to day 3.
      situation(dataType, date.minusDays(days), date)
    })

  private def situation(dataType: Int, startDate: DateTime, endDate: DateTime): String =
    // Each situation row looks up its station's thresholds with a separate query.
    Json.toJson(chronicPluvioDao.getSituation(dataType, startDate, endDate).map { situation =>
      val (threshold, color) = ThresholdPluvioUtil.getThresholdNamePluvio(
        stationThresholdDao.getByStation(situation.pluviometerId), situation.value)
      new PluvioSituation(situation, threshold, color)
    }).toString
}
