// Stand-in for the maker's library: reader of campaign messages.
package fr.aquasys.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CampaignInput {
  val idAndUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
}
