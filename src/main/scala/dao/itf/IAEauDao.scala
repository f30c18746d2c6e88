/*
 * The storage contract for IAEau models and their predicted measures; Guice binds it to
 * IAEauAnormDao unless another binding is given. Counts returned by setModels, updateModel and
 * deleteModel drive the replies and 404s in IAEauController, while createModel returns the new id.
 */
package dao.itf

import _root_.dao.anorms.IAEauAnormDao
import com.google.inject.ImplementedBy
import iaeau.{IAEauModel, PredMeasure}
import org.joda.time.DateTime
import play.api.libs.json.JsObject

@ImplementedBy(classOf[IAEauAnormDao])
trait IAEauDao {

  def getModels(stationId: Int): Seq[IAEauModel]

  def getModel(id: Int): Option[IAEauModel]

  def setModels(stationId: Int, models: Seq[IAEauModel]): Int

  def createModel(model: IAEauModel): Int

  def updateModel(model: IAEauModel): Int

  def deleteModel(id: Int): Int

  def getCalculatedMeasures(id: Int, calculationDate: DateTime): Seq[PredMeasure]

  def getModelResultDates(id: Int): Seq[DateTime]

  def getPredMeasuresStats(stationId: Int): Seq[JsObject]

  def getPredMeasuresWithHorizon(stationId: Int, horizon: Int): Seq[PredMeasure]

}
