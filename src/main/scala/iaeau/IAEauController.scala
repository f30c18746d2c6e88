/*
 * RPC handlers for IAEau prediction models: CRUD on models, reading their predicted measures, and
 * launching a model. Launching loads the model and publishes it as JSON on a topic through the
 * inherited Producer. Every handler validates its input first and answers bad input with
 * `invalid`. Update and delete use `result`, which turns a zero count into a 404.
 */
package iaeau

import javax.inject.Inject

import dao.itf.IAEauDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil.idReads
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

class IAEauController @Inject()(iaeauDao: IAEauDao, logUtil: LogUtil) extends Producer {

  /**
   * The routing key on which launch requests are published.
   */
  val IAEAU_MODEL_LAUNCH = "iaeau.model.launch"

  /**
   * The model must sit under the "model" key; since stationId is required, a model without it
   * fails with 400.
   */
  private val modelRead: Reads[IAEauModel] = (JsPath \ "model").read[IAEauModel]

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate IAEau model : " + errors)

  private def notFound: String = ErrorUtil.getJsonError(logUtil, "IAEau model not found", 404)

  /**
   * The count replaces the zero under the given key, for example
   * {"update":1,"insert":0,"delete":0}.
   */
  private def result(count: Int, key: String): String =
    if (count == 0) notFound else (Json.obj("update" -> 0, "insert" -> 0, "delete" -> 0) + (key -> JsNumber(count))).toString

  def getModels(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(idReads).fold(invalid, id => Json.toJson(iaeauDao.getModels(id)).toString)

  def setModels(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // "id" is the station here, and the models listed replace all of that station's models.
    message.validate((idReads and (JsPath \ "models").read[Seq[IAEauModel]]).tupled).fold(invalid, { case (id, models) =>
      Json.obj("update" -> 0, "insert" -> iaeauDao.setModels(id, models), "delete" -> 0).toString
    })

  def createModel(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Answers with the bare generated id rather than a counts object, which is why the tests read
    // the reply as an Int.
    message.validate(modelRead).fold(invalid, model => iaeauDao.createModel(model).toString)

  def updateModel(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The model to change is identified by the idModel inside the body.
    message.validate(modelRead).fold(invalid, model => result(iaeauDao.updateModel(model), "update"))

  def deleteModel(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(idReads).fold(invalid, id => result(iaeauDao.deleteModel(id), "delete"))

  def launchModel(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The model is published before the reply is built, so a successful answer means the message
    // has already been sent.
    message.validate(idReads).fold(invalid, id => iaeauDao.getModel(id) match {
      case Some(model) =>
        sendTopic(IAEAU_MODEL_LAUNCH, Json.toJson(model).toString)
        Json.obj("launch" -> 1).toString
      case None => notFound
    })

  def getCalculatedMeasures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // "date" is a calculation date, read with the DateTimeFormatUtil reader; the tests reuse a
    // value returned by getModelResultDates.
    message.validate((idReads and (JsPath \ "date").read[DateTime]).tupled).fold(invalid, { case (id, date) =>
      Json.toJson(iaeauDao.getCalculatedMeasures(id, date)).toString
    })

  def getModelResultDates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(idReads).fold(invalid, id => Json.toJson(iaeauDao.getModelResultDates(id)).toString)

  def getPredMeasuresStats(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The id here is a station id, not a model id.
    message.validate(idReads).fold(invalid, id => Json.toJson(iaeauDao.getPredMeasuresStats(id)).toString)

  def getPredMeasuresWithHorizon(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The id is a station id, and horizon filters measures across all of that station's models.
    message.validate((idReads and (JsPath \ "horizon").read[Int]).tupled).fold(invalid, { case (id, horizon) =>
      Json.toJson(iaeauDao.getPredMeasuresWithHorizon(id, horizon)).toString
    })
}
