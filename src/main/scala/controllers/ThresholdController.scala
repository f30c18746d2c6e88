/*
 * RPC handlers that read station thresholds for one station or for all stations, and replace a
 * station's thresholds as a whole set through StationThresholdDao.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.station.threshold.{StationThreshold, StationThresholdDao}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil.idReads
import play.api.libs.functional.syntax._
import play.api.libs.json._

class ThresholdController @Inject()(stationThresholdDao: StationThresholdDao, logUtil: LogUtil) {

  /**
   * Both "id" and "thresholds" are required; a message missing either fails validation.
   */
  val thresholdInputRead: Reads[(Int, Seq[StationThreshold])] =
    ((JsPath \ "id").read[Int] and (JsPath \ "thresholds").read[Seq[StationThreshold]]).tupled

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate thresholds : " + errors)

  def getPluviometerThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(idReads).fold(invalid, id => Json.toJson(stationThresholdDao.getByStation(id)).toString)

  def getPluviometerThresholds(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The message is not read, and every stored threshold is returned.
    Json.toJson(stationThresholdDao.getAll()).toString

  def updatePluviometerThresholds(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(thresholdInputRead).fold(invalid, { case (id, thresholds) =>
      // The replace count is reported as inserts; for example, sending two thresholds answers
      // insert 2.
      Json.obj("update" -> 0, "insert" -> stationThresholdDao.replace(id, thresholds), "delete" -> 0).toString
    })
}
