// Stand-in for the maker's library: pluviometers with their links.
package fr.aquasys.daeau.pluviometry.domain

import play.api.libs.json.{Format, Json}

case class PluviometerWithLinks(id: Option[Int], code: Option[String], name: Option[String], x: Option[Double],
                                y: Option[Double], projection: Option[Int], contactCode: Option[Int],
                                networks: Option[Seq[Int]], contributors: Option[Seq[Int]])

object PluviometerWithLinks {
  implicit val format: Format[PluviometerWithLinks] = Json.format[PluviometerWithLinks]
}

case class PluviometerLinks(id: Int, networks: Option[Seq[Int]], contributors: Option[Seq[Int]])

object PluviometerLinks {
  implicit val format: Format[PluviometerLinks] = Json.format[PluviometerLinks]
}

case class PluviometerWithCampaignsAndEvents(id: Int, nbCampaigns: Long, nbEvents: Long)

object PluviometerWithCampaignsAndEvents {
  implicit val format: Format[PluviometerWithCampaignsAndEvents] = Json.format[PluviometerWithCampaignsAndEvents]
}
