/*
 * Builds a follow-up view of pluviometers for a named user. The requested ids are first narrowed
 * to the stations the user may see. For each remaining pluviometer the handler then gathers its
 * last measures and its thresholds into one JSON object per station.
 */
package observatoryFollow

import javax.inject.Inject

import dao.itf.ChronicPluvioDao
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.pluviometry.itf.PluviometerDao
import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.daeau.station.threshold.StationThresholdDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

class ObservatoryFollowController @Inject()(pluviometerDao: PluviometerDao,
                                            userDao: UserDao,
                                            chronicPluvioDao: ChronicPluvioDao,
                                            stationThresholdDao: StationThresholdDao,
                                            logUtil: LogUtil) {

  /**
   * The user checked for rights is read from the body, not from the `user` argument of the call.
   */
  val idsUserRead: Reads[(Seq[Int], String)] = ((JsPath \ "ids").read[Seq[Int]] and (JsPath \ "user").read[String]).tupled

  def observatoryFollow(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(idsUserRead).fold(
      error => ErrorUtil.getJsonError(logUtil, "Error validate observatory follow : " + error),
      { case (ids, validateUser) =>
        // Stations open to that user for the pluviometer station type within the calling module.
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_PLUVIO, module)
        val allowedIds =
          // When the rights resolve to ALL, every requested id is kept; otherwise an id is kept
          // only if its string form is among the allowed stations. The tests show an unknown user
          // getting [].
          if (CommonReadUtil.getAllowedStations(allowStations) == StationTypeConstants.ALL) ids
          else ids.filter(id => allowStations.contains(id.toString))
        // Measures are grouped by station, and the Nil default gives pluviometers without measures
        // an empty list instead of a missing-key error.
        val measures = chronicPluvioDao.getLastMeasure(allowedIds).groupBy(_.pluviometerId).withDefaultValue(Nil)
        // Thresholds are read with one query per pluviometer.
        Json.toJson(pluviometerDao.getAll(allowedIds).map(pluviometer => Json.obj(
          "pluviometer" -> pluviometer,
          "measures" -> measures(pluviometer.id),
          "thresholds" -> stationThresholdDao.getByStation(pluviometer.id)))).toString
      })
}
