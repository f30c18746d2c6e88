// Stand-in for the maker's library: application parameters.
package fr.aquasys.daeau.administration.model

import anorm.{Macro, RowParser}
import play.api.libs.json.{Format, Json}

case class SieauParameters(parameter: String, value: Option[String])

object SieauParameters {
  implicit val format: Format[SieauParameters] = Json.format[SieauParameters]
  val parser: RowParser[SieauParameters] = Macro.namedParser[SieauParameters]
}
