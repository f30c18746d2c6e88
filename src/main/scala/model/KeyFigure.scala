/*
 * A two-string record paired with an implicit JSON writer for it.
 */
package model

import play.api.libs.json.Writes
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

object KeyFigure{
  /**
   * Derived from the case class fields, so changing a field changes the JSON.
   */
  implicit val keyFigureWrites: Writes[KeyFigure] = Jsonx.formatCaseClass[KeyFigure]
}

case class KeyFigure(value: String, title: String)
