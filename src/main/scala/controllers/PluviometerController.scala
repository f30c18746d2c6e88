/*
 * Handles pluviometer requests that arrive as JSON messages, and answers each one with a JSON
 * string. Every handler has the same signature: message, headers, module and user. Several
 * handlers ignore the module and user parameters and use values read from the message body
 * instead. Read handlers that filter by access ask UserDao which stations the user may see, let
 * CommonReadUtil turn that into a forbidden, all or listed decision, and then query PluviometerDao
 * to match. Write handlers answer with counters under "update", "insert" and "delete", and
 * failures come back as an object carrying an "error" code of 400 or 404 instead of an exception.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.pluviometry.domain.{PluviometerLinks, PluviometerWithLinks}
import fr.aquasys.daeau.pluviometry.itf.PluviometerDao
import fr.aquasys.daeau.pluviometry.model.Pluviometer
import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.contributor.StationContributorDao
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.rabbitmq.api.application.constants.{StatisticEventTypeConstants, StatisticModuleConstants}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil, StatUtil}
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.CommonReadUtil.idReads
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * The whole constructor parameter list is implicit, so every injected dependency is also in
 * implicit scope inside the class body.
 */
class PluviometerController @Inject()(implicit logUtil: LogUtil,
                                      pluviometerDao: PluviometerDao,
                                      stationNetworkDao: StationNetworkDao,
                                      stationContributorDao: StationContributorDao,
                                      userDao : UserDao,
                                      statUtil: StatUtil) {

  /**
   * Requires "user" and "module". A missing or null "queryParams" reads as None rather than
   * failing validation.
   */
  val pluviometerParamsUserReads: Reads[(String, Option[GetAllQueryParams], String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "queryParams").readNullable[GetAllQueryParams] and
      (JsPath \ "module").read[String]
    ).tupled

  val pluviometerParamsReads: Reads[Option[GetAllQueryParams]] =
    (JsPath \ "queryParams").readNullable[GetAllQueryParams]

  val pluviometerIdsReads: Reads[Seq[Int]] = (JsPath \ "pluviometerIds").read[Seq[Int]]

  /**
   * "withLinks" may be absent. getPluviometerByIds treats None the same as false.
   */
  val pluviometerIdsUserReads: Reads[(String, Seq[Int], Option[Boolean], String)] = (
    (JsPath \ "user").read[String] and (JsPath \ "pluviometerIds").read[Seq[Int]] and (JsPath \ "withLinks").readNullable[Boolean] and (JsPath \ "module").read[String]).tupled

  /**
   * Used by get, where "platform" is passed on to the statistics event rather than to the lookup.
   */
  val pluviometerIdStats: Reads[(Int, String, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and (JsPath \ "platform").read[String]).tupled

  /**
   * The PluviometerLinks format is passed explicitly instead of being resolved implicitly.
   */
  val linksRead: Reads[(String, PluviometerLinks)] =
    ((JsPath \ "user").read[String] and (JsPath \ "links").read[PluviometerLinks](PluviometerLinks.format)).tupled

  /**
   * "id" and "contactCode" are read as Double, so JSON integers validate too: for example 12 reads
   * as 12.0.
   */
  val pluviometerContactReads: Reads[(String, Double, Option[Double])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "contactCode").readNullable[Double]).tupled

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The user and module come from the message body, not from the method parameters of the same
    // name.
    message.validate(pluviometerParamsUserReads).fold(
      valid = { case (validateUser, queryParams, module) =>
        // The available stations come back as strings. They are converted to Int only in the
        // restricted case below.
        val allowStations = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_PLUVIO, module)
        val allowedStations = CommonReadUtil.getAllowedStations(allowStations)

        // FORBIDEN gives an empty result, ALL queries without a station filter, and any other
        // value limits the DAO query to the allowed station ids.
        val result = allowedStations match {
          case StationTypeConstants.FORBIDEN => Seq.empty
          case StationTypeConstants.ALL => pluviometerDao.getAll(queryParams, None)
          case _ => pluviometerDao.getAll(queryParams, Some(allowStations.map(_.toInt)))
        }

        Json.toJson(result).toString
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to get all pluviometers :\n" + JsError.toJson(error).toString())
          // A validation failure produces the string {"error":400}; nothing is thrown.
          Json.obj("error" -> 400).toString
      }
    )

  /**
   * Ignores the message and returns every pluviometer that the DAO's geo output query yields.
   */
  def getAllPluviometerWithGeoOutput(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometerDao.getAllWithGeoOutput()).toString()

  def getPluviometerByIds(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(pluviometerIdsUserReads).fold(
      valid = { case (user, pluviometerIds, withLinks, module) =>
        // An empty id list short-circuits before any user lookup and answers an empty JSON array.
        if (pluviometerIds.nonEmpty) {
          val allowStations = userDao.getAvailableStation(user, StationTypeConstants.TYPE_STATION_PLUVIO, module)
          val allowedStations = CommonReadUtil.getAllowedStations(allowStations)

          allowedStations match {
            // The literal "[]" is the same output that an empty serialized list would give.
            case StationTypeConstants.FORBIDEN => "[]"
            case StationTypeConstants.ALL =>
              // Only Some(true) selects the variant with links. None and Some(false) both use the
              // plain getAll.
              if (withLinks.isDefined && withLinks.get) {
                Json.toJson(pluviometerDao.getAllWithLinks(pluviometerIds)).toString
              } else {
                Json.toJson(pluviometerDao.getAll(pluviometerIds)).toString
              }
            case _ =>
              val allowStationsIds = allowStations.map(_.toInt)
              // Keeps the requested ids that the user may access, in request order. For example,
              // requested [3, 7, 9] with allowed ["7", "9", "12"] gives [7, 9]. If none survive,
              // the DAO is still called with an empty list.
              val filteredPluviometerIds = pluviometerIds.filter(pId => allowStationsIds.contains(pId))
              if (withLinks.isDefined && withLinks.get) {
                Json.toJson(pluviometerDao.getAllWithLinks(filteredPluviometerIds)).toString
              } else {
                Json.toJson(pluviometerDao.getAll(filteredPluviometerIds)).toString
              }

          }
        } else {
          Json.toJson(Seq.empty[Pluviometer]).toString()
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to get all pluviometers :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString
      }
    )
  }

  def getAllPluviometerWithCampaignsAndEvents(value: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(pluviometerDao.getAllPluviometerWithCampaignsAndEvents()).toString()
  }

  def get(value: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // On a validation failure, ErrorUtil builds the error response with code 400 and the
    // validation errors included in the message.
    value.validate(pluviometerIdStats).fold(
      error => ErrorUtil.getJsonError(logUtil, "Error validate pluviometer code ," + error, 400),
      valid = { case (id, user, platform) =>
        // The statistic is recorded only when the pluviometer exists, so a 404 leaves no trace in
        // the statistics.
        pluviometerDao.getWithLinks(id) match {
          case Some(pluviometer) =>
            val code = pluviometer.code.getOrElse("")
            // Builds the statistic label: code "P1" with name "North" gives "P1 - North", and a
            // pluviometer with neither code nor name gives an empty label.
            val name = if(pluviometer.name.isDefined) " - " + pluviometer.name.get else ""
            statUtil.createStat(user, StatisticEventTypeConstants.STATION, StatisticModuleConstants.PLUVIOMETRY, platform, Some(code + name))
            Json.toJson(pluviometer).toString
          case _ =>
            logUtil.error("Pluviometer not found for code : " + id)
            Json.obj("error" -> 404).toString
        }
      })

  def update(value: JsValue, headers: Map[String, Any], module: String, user: String): String =
    value.validate[PluviometerWithLinks].fold(
      valid = { case (pluviometer) =>
        // The existence check runs before update, so an unknown id answers 404 and the DAO update
        // is never reached.
        pluviometerDao.get(pluviometer.id.get) match {
          case Some(_) =>
            logUtil.info("Pluviometry : update pluviometer with code : " + pluviometer.id)
            Json.obj(
              "update" -> pluviometerDao.update(pluviometer),
              "insert" -> 0,
              "delete" -> 0).toString()
          case _ =>
            logUtil.error("Pluviometer not found for code : " + pluviometer.id)
            Json.obj("error" -> 404).toString
        }
      },
      invalid = { err =>
        logUtil.error("Error validate pluviometer : " + JsError.toJson(err).toString())
        Json.obj("error" -> 400).toString
      }
    )

  def updatePluviometerLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The user read from the message is not passed on. A validation failure goes through ErrorUtil
    // without an explicit status code.
    message.validate(linksRead).fold(
      valid = { case (user, links) =>
        Json.obj(
          "update" -> pluviometerDao.updateLinks(links),
          "insert" -> 0,
          "delete" -> 0).toString()
      },
      invalid = { err => ErrorUtil.getJsonError(logUtil, "Can't validate pluviometer object from json input : " + err) }
    )

  def create(value: JsValue, headers: Map[String, Any], module: String, user: String): String =
    value.validate[PluviometerWithLinks].fold(
      valid = { pluviometer =>
        // The DAO returns the insert count together with the new id, and both are echoed back to
        // the caller.
        val (resultInsert, id) = pluviometerDao.create(pluviometer)
        logUtil.debug("Pluviometry : insert pluviometer with code : " + id)

        Json.obj(
          "update" -> 0,
          "insert" -> resultInsert,
          "delete" -> 0,
          "id" -> id).toString()
      },
      invalid = { err =>
        logUtil.error("Error validate pluviometer : " + JsError.toJson(err).toString())
        Json.obj("error" -> 400).toString
      }
    )

  def delete(value: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The single id is read with the shared idReads from CommonReadUtil.
    value.validate(idReads).fold(
      valid = { case (id) =>
        // Deletion happens only after the lookup finds the pluviometer. An unknown id answers 404
        // with no delete attempted.
        pluviometerDao.get(id) match {
          case Some(_) =>
            logUtil.info("Pluviometry : delete pluviometer with code : " + id)
            Json.obj(
              "update" -> 0,
              "insert" -> 0,
              "delete" -> pluviometerDao.delete(id)).toString()
          case _ =>
            logUtil.error("Pluviometer not found for code : " + id)
            Json.obj("error" -> 404).toString
        }
      },
      invalid = { err =>
        logUtil.error("Error validate pluviometer code : " + JsError.toJson(err).toString())
        Json.obj("error" -> 400).toString
      }
    )

  def updateContact(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(pluviometerContactReads).fold(
      valid = { case (user, id, contactCode) =>
        // Unlike the other write handlers, this response carries no "delete" key.
        Json.obj(
          "update" -> pluviometerDao.updateContact(user, id, contactCode),
          "insert" -> 0).toString()
      },
      invalid = { err =>
        logUtil.error("Error validate Json to get pluviometer id :\n" + JsError.toJson(err).toString())
        Json.obj("error" -> 400).toString
      }
    )

  def getPluviometryDataTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(pluviometerDao.getPluviometryDataTypes()).toString()

  def getNetworkLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Returns the network links for the "PLUVIOMETRY" station type. The message content is
    // ignored.
    Json.toJson(stationNetworkDao.getAll("PLUVIOMETRY")).toString()

  def getAllContributorLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Same station type filter as the network links, applied to contributor links.
    Json.toJson(stationContributorDao.getAll("PLUVIOMETRY")).toString()

}
