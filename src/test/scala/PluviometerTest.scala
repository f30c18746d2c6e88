/*
 * Runs the pluviometer RPC handlers end to end: each test sends JSON requests through the Rpc
 * helpers and compares the parsed replies with expected JSON. The first test creates one
 * pluviometer, reads the statistic event that creation publishes, updates its fields, links and
 * contact, then deletes it and checks the error replies. The rights test adds user_stations and
 * campaign_stations rows, then compares the list, by-ids, geo and count handlers for an admin, for
 * a reader granted one station and for a user with none. All tests share the one database that Rpc
 * builds, so each works on its own codes instead of assuming empty tables.
 */
import Rpc._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json._

class PluviometerTest {
  private def read(id: Int) = call("pluviometer.read", s"""{"id":$id,"user":"admin","platform":"web"}""")

  @Test def createReadUpdateDelete(): Unit = {
    // Bound before the create, because the topic exchange hands a message only to queues already
    // bound when it is published.
    val stats = topic("statistic.create")
    // The extra fields begin with a comma because create splices them right after the code field,
    // giving {"code":"CRUD","name":"Gauge",...}.
    val id = create("CRUD", ""","name":"Gauge","y":1.5,"networks":[7],"contributors":[8]""")
    // Fields never set, such as x and projection, are expected to be absent from the reply, not
    // null.
    check(s"""{"id":$id,"code":"CRUD","name":"Gauge","y":1.5,"networks":[7],"contributors":[8]}""", read(id))
    assertEquals(JsString("CRUD - Gauge"), (Json.parse(next(stats)) \ "value").get)
    check("""{"update":1,"insert":0,"delete":0}""", call("pluviometer.update", s"""{"id":$id,"code":"CRUD2","networks":[]}"""))
    check("""{"update":2,"insert":0,"delete":0}""",
      call("pluviometer.links.update", s"""{"user":"admin","links":{"id":$id,"networks":[1,2]}}"""))
    check("""{"update":1,"insert":0}""", call("pluviometer.contact.update", s"""{"user":"admin","id":$id,"contactCode":4}"""))
    // The earlier update sent no name or y, so both are expected gone, while contributors [8]
    // survive because no update sent a contributors list.
    check(s"""{"id":$id,"code":"CRUD2","contactCode":4,"networks":[1,2],"contributors":[8]}""", read(id))
    check("""{"update":0,"insert":0,"delete":1}""", call("pluviometer.delete", s"""{"id":$id}"""))
    check("""{"error":404}""", read(id))
    // A numeric code where a string is expected must be answered with a 400 error.
    check("""{"error":400}""", call("pluviometer.create", """{"code":5}"""))
  }

  @Test def listsFollowRights(): Unit = {
    val seen = create("RIGHTS1", ""","x":2.5,"y":1,"networks":[3],"contributors":[4]""")
    val hidden = create("RIGHTS2")
    // The user_stations row lets reader see only the first station, and the campaign_stations row
    // gives that station the one campaign counted below.
    sql(s"INSERT INTO user_stations VALUES ('reader', 'PLUVIOMETRY', $seen); INSERT INTO campaign_stations VALUES (11, $seen)")
    // The search "rights" matches only the two codes made in this test, so rows from other tests
    // stay out of these lists.
    def codes(user: String) = call("pluviometer.all.read",
      s"""{"user":"$user","module":"PLUVIOMETRY","queryParams":{"search":"rights"}}""") \\ "code"
    assertEquals(Seq(JsString("RIGHTS1"), JsString("RIGHTS2")), codes("admin"))
    assertEquals(Seq(JsString("RIGHTS1")), codes("reader"))
    assertEquals(Nil, codes("nobody"))
    def byIds(user: String, links: Boolean) = call("station.pluviometer.by.ids.read",
      s"""{"user":"$user","module":"PLUVIOMETRY","pluviometerIds":[$seen,$hidden],"withLinks":$links}""")
    assertEquals(2, byIds("admin", false).as[Seq[JsObject]].size)
    check(s"""[{"id":$seen,"code":"RIGHTS1","x":2.5,"y":1,"networks":[3],"contributors":[4]}]""", byIds("reader", true))
    check("[]", byIds("nobody", true))
    // The second station has no x or y, so it must be left out of the geo output.
    val geo = call("station.pluviometer.geo.output", "{}") \\ "id"
    assert(geo.contains(JsNumber(seen)) && !geo.contains(JsNumber(hidden)))
    assert(call("pluviometer.with.campaigns.and.event.all.read", "{}").as[Seq[JsValue]]
      .contains(Json.obj("id" -> seen, "nbCampaigns" -> 1, "nbEvents" -> 0)))
    assert(call("pluviometer.network.link.all.read", "{}").as[Seq[JsValue]].contains(Json.obj("idStation" -> seen, "idNetwork" -> 3)))
    assert(call("pluviometer.contributor.all.read", "{}").as[Seq[JsValue]]
      .contains(Json.obj("idStation" -> seen, "idContributor" -> 4)))
  }

  @Test def dataTypesAndPing(): Unit = {
    assertEquals(3, call("pluviometer.data.types.all.read", "{}").as[Seq[JsValue]].size)
    check("""{"database":true}""", call("pluviometry.ping", "{}"))
  }
}
