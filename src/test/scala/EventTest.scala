/*
 * End-to-end checks of the pluviometry event handlers through the Rpc helpers: create, read, list,
 * mail, update and delete. Data is seeded with SQL, and the mail is caught on its topic.
 */
import Rpc._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json._

class EventTest {
  @Test def eventJobs(): Unit = {
    // The angle brackets in the name check that the mail body escapes HTML.
    val station = create("EV", ""","name":"Gauge <EV>"""")
    // Links the station to campaign 21 and sets the applicationName expected in the mail body.
    sql(s"INSERT INTO campaign_stations VALUES (21, $station); INSERT INTO parameters VALUES ('applicationName', 'Pluvio')")
    val id = (call("pluviometry.event.insert",
      s"""{"stationId":$station,"date":1700000000000,"eventType":"M","comment":"a<b"}""", "alice") \ "id").as[Int]
    val ids = s"""{"id":$id,"stationId":$station}"""
    // updateLogin is the calling user, set by the controller rather than sent.
    val event = s"""{"id":$id,"stationId":$station,"date":1700000000000,"eventType":"M","comment":"a<b","updateLogin":"alice"}"""
    check(event, call("pluviometry.event.read", ids))
    check(s"[$event]", call("pluviometry.event.by.station.read", s"""{"id":$station}"""))
    check(s"[$event]", call("pluviometer.event.by.campaign.all.read", """{"id":21,"user":"admin"}"""))
    assert(call("pluviometry.event.all.read", "{}").as[Seq[JsValue]].contains(Json.parse(event)))

    // The topic is subscribed before the mail is sent, so the published message is captured.
    val mails = topic("mail.send")
    check("""{"send":1}""", call("pluviometry.event.send.by.mail", s"""{"id":$id,"stationId":$station,"email":"a@b.c"}"""))
    val mail = Json.parse(next(mails))
    // The subject keeps the name unescaped, while the body below must escape it.
    assertEquals(JsString("[Evenement] Maintenance sur la station [EV] Gauge <EV>"), (mail \ "subject").get)
    val body = (mail \ "message").as[String]
    assert(Seq("Gauge &lt;EV&gt;", "a&lt;b", "alice", "Pluvio").forall(body.contains), body)
    // An unknown event id gives 404 and sends no mail.
    check("""{"error":404}""", call("pluviometry.event.send.by.mail", s"""{"id":0,"stationId":$station,"email":"a@b.c"}"""))

    check("""{"update":1,"insert":0,"delete":0}""",
      call("pluviometry.event.update", s"""{"id":$id,"event":{"stationId":$station,"comment":"done"}}""", "bob"))
    // After the update the date and eventType are gone, since the event is replaced by the fields
    // sent.
    check(s"""{"id":$id,"stationId":$station,"comment":"done","updateLogin":"bob"}""", call("pluviometry.event.read", ids))
    check("""{"update":0,"insert":0,"delete":1}""", call("pluviometry.event.delete", ids))
    check("""{"error":404}""", call("pluviometry.event.read", ids))
    // An event without stationId fails validation with 400.
    check("""{"error":400}""", call("pluviometry.event.insert", """{"comment":"no station"}"""))
  }
}
