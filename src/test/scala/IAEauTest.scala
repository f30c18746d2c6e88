/*
 * End-to-end checks of IAEau models: create, update, read, launch, predicted measures and
 * statistics, set and delete, with measures seeded by SQL.
 */
import Rpc._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json._

class IAEauTest {
  @Test def modelJobs(): Unit = {
    val station = create("IA")
    // Creation answers with the new id itself, read as an Int.
    val id = call("pluviometer.model.insert", s"""{"model":{"stationId":$station,"name":"m1","horizon":3}}""").as[Int]
    check("""{"update":1,"insert":0,"delete":0}""",
      call("pluviometer.model.update", s"""{"model":{"idModel":$id,"stationId":$station,"name":"m2","horizon":3}}"""))
    check(s"""[{"idModel":$id,"stationId":$station,"name":"m2","horizon":3}]""", call("pluviometer.model.read", s"""{"id":$station}"""))
    // A model without stationId is rejected with 400.
    check("""{"error":400}""", call("pluviometer.model.insert", """{"model":{"name":"m"}}"""))

    // The subscription comes before the launch so the published model can be read back.
    val launches = topic("iaeau.model.launch")
    check("""{"launch":1}""", call("pluviometer.model.launch", s"""{"id":$id}"""))
    assertEquals(JsString("m2"), (Json.parse(next(launches)) \ "name").get)
    check("""{"error":404}""", call("pluviometer.model.launch", """{"id":0}"""))

    // Two rows share the first calculation date (1.5 and 2.5) and one has the second (4); two rows
    // use horizon 3.
    sql(s"""INSERT INTO iaeau_mesures VALUES ($id, '2020-01-01', '2020-01-02', 1, 1.5),
      ($id, '2020-01-01', '2020-01-04', 3, 2.5), ($id, '2020-01-02', '2020-01-05', 3, 4)""")
    val dates = call("pluviometer.model.results.dates", s"""{"id":$id}""").as[Seq[Long]]
    assertEquals(2, dates.size)
    // dates.head is the earliest calculation date, since the dates come ascending, so its two
    // values return in measure-date order.
    assertEquals(Seq(JsNumber(1.5), JsNumber(2.5)),
      call("pluviometer.model.measures.read", s"""{"id":$id,"date":${dates.head}}""") \\ "value")
    val stats = call("pluviometer.pred.stats.read", s"""{"id":$station}""")
    // The count covers all three rows of the model.
    assertEquals(Seq(JsNumber(id), JsNumber(3)), Seq("idModel", "count").map(key => (stats \ 0 \ key).get))
    // Horizon 3 selects 2.5 and 4, across both calculation dates.
    assertEquals(Seq(JsNumber(2.5), JsNumber(4)),
      call("pluviometer.pred.measures.withhorizon.read", s"""{"id":$station,"horizon":3}""") \\ "value")

    // stationId 0 in the body is overwritten with the station, and the earlier model is removed.
    check("""{"update":0,"insert":2,"delete":0}""", call("pluviometer.model.set",
      s"""{"id":$station,"models":[{"stationId":0,"name":"a"},{"stationId":0,"name":"b"}]}"""))
    val models = call("pluviometer.model.read", s"""{"id":$station}""")
    assertEquals(Seq(JsString("a"), JsString("b")), models \\ "name")
    // Deletes model "a", the first returned when ordered by model id.
    check("""{"update":0,"insert":0,"delete":1}""", call("pluviometer.model.delete", s"""{"id":${(models \ 0 \ "idModel").get}}"""))
    assertEquals(Seq(JsString("b")), call("pluviometer.model.read", s"""{"id":$station}""") \\ "name")
    // The original model was removed by the set call, so deleting it gives 404.
    check("""{"error":404}""", call("pluviometer.model.delete", s"""{"id":$id}"""))
  }
}
