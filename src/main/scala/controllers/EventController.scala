/*
 * RPC handlers for pluviometry events: read, list, create, update, delete, mail, and list by
 * campaign. Inputs are validated with Reads from PluviometryEventInput, EventUtil and
 * CampaignInput, and bad input is answered through `invalid`. Writes stamp the caller as
 * updateLogin. Update and delete share `result`, which turns a zero row count into a 404 error.
 */
package controllers

import javax.inject.Inject

import dao.rpc.MailDao
import domain.input.PluviometerInput
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.aquasys.daeau.pluviometry.itf.{PluviometerDao, PluviometryEventDao}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.EventUtil
import play.api.libs.json._

class EventController @Inject()(pluviometryEventDao: PluviometryEventDao,
                                pluviometerDao: PluviometerDao,
                                sieauParametersDao: SieauParametersDao,
                                mailDao: MailDao,
                                logUtil: LogUtil) {

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate pluviometry event : " + errors)

  /**
   * Yields the error JSON with code 404, which the tests see as {"error":404}.
   */
  private def notFound: String = ErrorUtil.getJsonError(logUtil, "Pluviometry event not found", 404)

  /**
   * For a count of 1 and the key "update", this gives {"update":1,"insert":0,"delete":0}: the
   * count replaces the zero under that key.
   */
  private def result(count: Int, key: String): String =
    if (count == 0) notFound else (Json.obj("update" -> 0, "insert" -> 0, "delete" -> 0) + (key -> JsNumber(count))).toString

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The Reads yields (eventId, stationId), but the DAO takes the station first.
    message.validate(PluviometryEventInput.eventIdAndStationIdRead).fold(invalid, { case (id, stationId) =>
      pluviometryEventDao.get(stationId, id).map(Json.toJson(_).toString).getOrElse(notFound)
    })

  def getAllByStation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(PluviometerInput.codeValidator).fold(invalid, id => Json.toJson(pluviometryEventDao.getByStation(id)).toString)

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometryEventDao.getAll()).toString

  def insert(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(PluviometryEventInput.eventRead).fold(invalid, event => {
      // Any updateLogin sent in the body is replaced by the calling user.
      val id = pluviometryEventDao.insert(event.copy(updateLogin = Some(user)))
      Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> id).toString
    })

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(PluviometryEventInput.eventAndIdRead).fold(invalid, { case (id, event) =>
      // The stored event is replaced by the body; the tests read back only the fields sent, plus
      // the new updateLogin.
      result(pluviometryEventDao.update(id, event.copy(updateLogin = Some(user))), "update")
    })

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(PluviometryEventInput.eventIdAndStationIdRead).fold(invalid, { case (id, stationId) =>
      result(pluviometryEventDao.delete(stationId, id), "delete")
    })

  def sendByMail(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(EventUtil.eventIdAndStationIdAndEmailRead).fold(invalid, { case (id, stationId, email) =>
      (pluviometryEventDao.get(stationId, id), pluviometerDao.get(stationId)) match {
        case (Some(event), Some(pluviometer)) =>
          // All SIEAU parameters are passed to the mail builder; the tests find the
          // applicationName value in the mail body.
          mailDao.sendMail(email, event, pluviometer, sieauParametersDao.getAll())
          Json.obj("send" -> 1).toString
        case _ => notFound
      }
    })

  def getEventsByCampaign(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The user half of the input is validated but not used in the lookup.
    message.validate(CampaignInput.idAndUserRead).fold(invalid, { case (id, _) =>
      Json.toJson(pluviometryEventDao.getByCampaign(id)).toString
    })
}
