// Stand-in for the maker's library: station list parameters.
package fr.aquasys.daeau.station.domain.input

import play.api.libs.json.{Format, Json}

case class GetAllQueryParams(search: Option[String])

object GetAllQueryParams {
  implicit val format: Format[GetAllQueryParams] = Json.format[GetAllQueryParams]
}
