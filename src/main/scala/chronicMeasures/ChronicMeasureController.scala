/*
 * Message handlers for pluviometer chronic measures, each taking a JSON message and returning a
 * JSON string. Every handler first validates the message with a Reads; a failure goes through
 * `invalid`, which logs and returns an error JSON, and success calls `ChronicPluvioDao`.
 * `getSituationLastMeasures` also uses `StationThresholdDao` and `ThresholdPluvioUtil` to label
 * each last measure with the threshold it reached.
 */
package chronicMeasures

import javax.inject.Inject

import dao.itf.ChronicPluvioDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.daeau.station.threshold.StationThresholdDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._
import utils.ThresholdPluvioUtil

/**
 * The DateTime fields are read with the implicit reader imported from DateTimeFormatUtil, and the
 * tests send them as epoch milliseconds.
 */
case class PluvioMeasuresInput(stationId: Int, dataType: Int, startDate: DateTime, endDate: DateTime)

object PluvioMeasuresInput {
  implicit val pluvioMeasuresInputReads: Reads[PluvioMeasuresInput] = Json.reads[PluvioMeasuresInput]
}

class ChronicMeasureController @Inject()(chronicPluvioDao: ChronicPluvioDao,
                                         stationThresholdDao: StationThresholdDao,
                                         logUtil: LogUtil) {

  /**
   * All measures sit under the "measures" key, and one malformed element fails the whole message.
   */
  val updateReads: Reads[Seq[PluvioChronicMeasure]] = (JsPath \ "measures").read[Seq[PluvioChronicMeasure]]

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate measures : " + errors)

  def getLastMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.idsRead).fold(invalid, ids => Json.toJson(chronicPluvioDao.getLastMeasure(ids)).toString)

  def getSituationLastMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.idsRead).fold(invalid, ids => {
      // Thresholds are fetched once per requested station, so each returned measure reuses its
      // station's list instead of querying again.
      val thresholds = ids.map(id => id -> stationThresholdDao.getByStation(id)).toMap
      Json.toJson(chronicPluvioDao.getLastMeasure(ids).map { measure =>
        val (threshold, color) = ThresholdPluvioUtil.getThresholdNamePluvio(thresholds(measure.pluviometerId), measure.value)
        // The measure's own JSON gains two keys; for example, a value of 30 against a "Flood"
        // threshold of 20 gives "> Flood" and that threshold's html color.
        Json.toJson(measure).as[JsObject] ++ Json.obj("threshold" -> threshold, "thresholdColor" -> color)
      }).toString
    })

  def getMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[PluvioMeasuresInput].fold(invalid, input => Json.toJson(
      chronicPluvioDao.getMeasures(input.stationId, input.dataType, input.startDate, input.endDate)).toString)

  def getMeasuresStats(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The single id is wrapped in a Seq so that this returns exactly what the situation read by
    // ids returns for that station.
    message.validate(CommonReadUtil.idReads).fold(invalid, id =>
      Json.toJson(chronicPluvioDao.getMeasuresSituation(Seq(id))).toString)

  def addOrUpdateMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(updateReads).fold(invalid, measures => {
      val (update, insert) = chronicPluvioDao.addOrUpdateMeasures(measures, user)
      // The DAO reports updated and inserted rows separately; resending a station, type and day
      // already stored counts as an update, and delete is always 0.
      Json.obj("update" -> update, "insert" -> insert, "delete" -> 0).toString
    })
}
