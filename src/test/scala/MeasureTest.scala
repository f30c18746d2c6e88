/*
 * End-to-end checks of thresholds, chronic measures, last measures, statistics, situations, the
 * observatory follow-up and normals for one station. The expected values are traced from the
 * measures inserted.
 */
import Rpc._
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json._

class MeasureTest {
  /**
   * day becomes epoch milliseconds, for example day 2 is 172800000, and the data type defaults to
   * 1.
   */
  private def measure(day: Int, value: Int, dataType: Int = 1) =
    s"""{"pluviometerId":$station,"typeId":$dataType,"date":${day * 86400000L},"value":$value}"""
  /**
   * JUnit builds a fresh instance for each test method, so each test gets its own station.
   */
  private val station = create("MS")

  @Test def measuresThresholdsAndSituations(): Unit = {
    // "Low" at 10 and "Flood" at 20, the latter with its own html color.
    check("""{"update":0,"insert":2,"delete":0}""", call("pluviometer.threshold.update", s"""{"id":$station,"thresholds":[
      {"name":"Low","value":10,"color":"orange"},{"name":"Flood","value":20,"isOverrunThreshold":"1","htmlColor":"#111"}]}"""))
    assertEquals(Seq(JsString("Low"), JsString("Flood")), call("pluviometer.threshold.read", s"""{"id":$station}""") \\ "name")
    assert((call("pluviometer.threshold.all.read", "{}") \\ "name").contains(JsString("Flood")))
    // Type 1 gets 5 on day 1 and 25 on day 2; type 2 gets 15 on day 1. That is three inserts.
    check("""{"update":0,"insert":3,"delete":0}""", call("pluviometer.chronic.measure.update",
      s"""{"measures":[${measure(1, 5)},${measure(2, 25)},${measure(1, 15, 2)}]}"""))
    // The same station, type and day as the 25 reading, so it is an update that sets 30 and carol
    // as updateLogin.
    check("""{"update":1,"insert":0,"delete":0}""", call("pluviometer.chronic.measure.update",
      s"""{"measures":[${measure(2, 30)}]}""", "carol"))
    assertEquals(Json.obj("value" -> "3", "title" -> "measures"), (call("pluviometry.keyfigure.all.read", "{}") \ 1).get)

    def ofType(key: String, dataType: Int) =
      // Picks the result entry whose typeId matches.
      call(key, s"""{"ids":[$station]}""").as[Seq[JsObject]].find(_("typeId") == JsNumber(dataType)).get
    assertEquals(Seq(JsNumber(30), JsString("carol")), Seq("value", "updateLogin").map(ofType("pluviometer.last.measure.read", 1)(_)))
    // 30 is above Flood at 20, so the label is "> Flood" with Flood's color.
    assertEquals(Seq(JsString("> Flood"), JsString("#111")),
      Seq("threshold", "thresholdColor").map(ofType("pluviometer.last.measures.read", 1)(_)))
    // An end of 1.5 days keeps only the day-1 type-1 value of 5.
    assertEquals(Seq(JsNumber(5)), call("pluviometer.chart.measures.read",
      s"""{"stationId":$station,"dataType":1,"startDate":0,"endDate":${86400000L * 3 / 2}}""") \\ "value")
    // Missing dataType and dates give 400.
    check("""{"error":400}""", call("pluviometer.chart.measures.read", s"""{"stationId":$station}"""))

    val stats = call("pluviometer.measure.statistics.general.read", s"""{"id":$station}""")
    // Type 1 has two measures with a maximum of 30, and type 2 has one measure of 15.
    assertEquals(Seq(JsNumber(2), JsNumber(1)), stats \\ "nbMeasures")
    assertEquals(Seq(JsNumber(30), JsNumber(15)), stats \\ "maxMeasure")
    assertEquals(stats, call("pluviometer.situation.read", s"""{"ids":[$station]}"""))
    check("[]", call("pluviometer.situation.read", """{"ids":[]}"""))

    def situation(key: String, period: String) = (call(key, s"""{"dataType":1,$period}""") \ 0).as[JsObject]
    val first = situation("pluviometer.situation.type.read", s""""startDate":0,"endDate":${86400000L * 3 / 2}""")
    // 5 is below Low at 10, giving "< Low" with orange as #FFA500.
    assertEquals(Seq(JsString("< Low"), JsString("#FFA500")), Seq("threshold", "thresholdColor").map(first(_)))
    val both = situation("pluviometer.situation.days.read", s""""days":2,"date":${86400000L * 3}""")
    // Day 1 to day 3 sums 5 and 30 into 35 over two measures, which is above Flood.
    assertEquals(Seq(JsNumber(35), JsNumber(2), JsString("> Flood")), Seq("value", "measuresCount", "threshold").map(both(_)))
    val between = call("pluviometer.situation.type.read", """{"dataType":2,"startDate":0,"endDate":999999999}""")
    assertEquals(Seq(JsNumber(15)), between \\ "value")
    // Type 2's 15 lies between the two thresholds, and its entry has no threshold key.
    assertEquals(Nil, between \\ "threshold")

    val follow = call("pluviometer.observatory.follow", s"""{"ids":[$station],"user":"admin"}""")
    // Two last measures (one per type) and the two thresholds.
    assertEquals(Seq(2, 2), Seq("measures", "thresholds").map(key => (follow \ 0 \ key).as[Seq[JsValue]].size))
    // A user with no rights sees no stations.
    check("[]", call("pluviometer.observatory.follow", s"""{"ids":[$station],"user":"nobody"}"""))
  }

  @Test def normales(): Unit = {
    // One normal for January replaces the station's set, so the insert count is 1.
    check("""{"update":0,"insert":1,"delete":0}""", call("pluviometer.normale.update",
      s"""{"id":$station,"normales":[{"id":$station,"month":1,"value":80.5,"title":"Jan"}]}"""))
    check(s"""[{"id":$station,"month":1,"value":80.5,"title":"Jan"}]""", call("pluviometer.normale.read", s"""{"id":$station}"""))
  }
}
