/*
 * Builds the application once, on first use of this object, against a Postgres schema that is
 * dropped and recreated at load time, and gives tests helpers to send RPC messages and read
 * replies. call publishes to rpc.exchange with replyTo set to a private reply queue, then polls
 * that queue through next; topic binds a further queue to topic.exchange so that events can be
 * read the same way. Every helper shares one channel and one reply queue, so calls must run one at
 * a time, each reply read before the next call.
 */
import java.sql.DriverManager

import com.rabbitmq.client.AMQP
import fr.aquasys.rabbitmq.api.Producer
import org.junit.Assert.assertEquals
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import scala.collection.JavaConverters._

/** The application, built once on an emptied test database, called through the broker. */
object Rpc {
  private val url = "jdbc:postgresql://localhost:5432/pluvio_test"
  DriverManager.getConnection(url, "pluvio", "pluvio").createStatement
    .execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public")
  val app = new GuiceApplicationBuilder().configure("db.default.url" -> url).build()
  private val channel = Producer.connection.createChannel()
  /**
   * A server-named, exclusive, auto-deleted queue that lives only as long as this connection.
   */
  private val replies = channel.queueDeclare().getQueue
  // Declared here so that binding in topic works even before any event has been published.
  channel.exchangeDeclare("topic.exchange", "topic", true)
  sql("INSERT INTO users VALUES ('admin', true), ('reader', false), ('nobody', false)")

  def sql(statement: String): Unit = app.injector.instanceOf[Database].withConnection(_.createStatement.execute(statement))

  def call(key: String, message: String, user: String = "admin"): JsValue = {
    val headers = Map[String, AnyRef]("user" -> user, "module" -> "PLUVIOMETRY").asJava
    channel.basicPublish("rpc.exchange", key, new AMQP.BasicProperties.Builder().replyTo(replies).headers(headers).build(),
      message.getBytes("UTF-8"))
    Json.parse(next(replies))
  }

  def check(expected: String, actual: JsValue): Unit = assertEquals(Json.parse(expected), actual)

  def create(code: String, more: String = ""): Int = (call("pluviometer.create", s"""{"code":"$code"$more}""") \ "id").as[Int]

  def topic(key: String): String = {
    val queue = channel.queueDeclare().getQueue
    channel.queueBind(queue, "topic.exchange", key)
    queue
  }

  def next(queue: String): String = {
    var response = channel.basicGet(queue, true)
    // Polls up to 500 more times, 20 ms apart, for about 10 seconds. If nothing arrives, getBody
    // on the null response fails the test.
    for (_ <- 1 to 500 if response == null) {
      Thread.sleep(20)
      response = channel.basicGet(queue, true)
    }
    new String(response.getBody, "UTF-8")
  }
}
