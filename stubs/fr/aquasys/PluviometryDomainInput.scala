// Stand-in for the maker's library: readers of pluviometry event messages.
package fr.aquasys.daeau.pluviometry.domain.input

import fr.aquasys.daeau.pluviometry.model.PluviometryEvent
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object PluviometryEventInput {
  val eventIdAndStationIdRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  val eventRead: Reads[PluviometryEvent] = PluviometryEvent.format
  val eventAndIdRead: Reads[(Int, PluviometryEvent)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "event").read[PluviometryEvent]).tupled
}
