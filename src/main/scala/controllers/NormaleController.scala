/*
 * Reads and replaces the monthly normals of one pluviometer. Stored rows are mapped through
 * NormaleOutput before serialising, and an update swaps the whole set in a single DAO call. Bad
 * input is answered through `invalid`.
 */
package controllers

import javax.inject.Inject

import dao.itf.NormaleDao
import domain.input.{NormaleInput, PluviometerInput}
import domain.output.NormaleOutput
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import play.api.libs.json._

class NormaleController @Inject()(normaleDao: NormaleDao, logUtil: LogUtil) {

  private def invalid(errors: Any): String = ErrorUtil.getJsonError(logUtil, "Error validate normales : " + errors)

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(PluviometerInput.codeValidator).fold(invalid, id =>
      Json.toJson(normaleDao.get(id).map(NormaleOutput.toNormaleOutput)).toString)

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(NormaleInput.normalesValidator).fold(invalid, { case (id, normales) =>
      // The insert count is the number of rows written after the station's previous normals were
      // removed; update and delete are reported as 0.
      Json.obj("update" -> 0, "insert" -> normaleDao.replace(id, normales), "delete" -> 0).toString
    })
}
