/*
 * Copies a Normale's six fields into a flat case class that is written to JSON through a
 * Jsonx-derived Writes.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import model.Normale
import play.api.libs.json.Writes

case class NormaleOutput(id: Double, month: Double, value: Option[Double], title: Option[String], etp: Option[Double], effectiveRain: Option[Double])

object NormaleOutput {
  implicit val normaleOutputWrites: Writes[NormaleOutput] = Jsonx.formatCaseClass[NormaleOutput]

  /**
   * Field-by-field copy, so an absent optional value stays None here.
   */
  def toNormaleOutput(normale: Normale) = {
    NormaleOutput(normale.id, normale.month, normale.value, normale.title, normale.etp, normale.effectiveRain)
  }
}
