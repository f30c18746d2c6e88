// Stand-in for the maker's library: RPC handlers and topic publishing over RabbitMQ.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client._
import com.typesafe.config.{Config, ConfigFactory}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import scala.collection.JavaConverters._
import scala.util.{Success, Try}

class AquaparcOptions

object RoutingStore {
  val RPC_EXCHANGE = "rpc.exchange"
  val TOPIC_EXCHANGE = "topic.exchange"
}

trait RPC2 {
  def initRPC2(): (Configuration, String, String,
    Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])

  private val rpc = initRPC2()
  private val rpcChannel = Producer.connect(rpc._1.underlying).createChannel()
  rpcChannel.exchangeDeclare(rpc._3, "direct", true)
  rpcChannel.queueDeclare(rpc._2, false, false, true, null)
  rpc._4.foreach(handler => rpcChannel.queueBind(rpc._2, rpc._3, handler._2))
  rpcChannel.basicConsume(rpc._2, true, new DefaultConsumer(rpcChannel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
      val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty)
      def header(name: String) = headers.get(name).map(_.toString).getOrElse("")
      val answer = (rpc._4.find(_._2 == envelope.getRoutingKey), Try(Json.parse(body))) match {
        case (Some(handler), Success(message)) =>
          Try(handler._1(message, headers, header("module"), header("user"))).getOrElse("""{"error":500}""")
        case _ => """{"error":400}"""
      }
      if (properties.getReplyTo != null)
        rpcChannel.basicPublish("", properties.getReplyTo,
          new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), answer.getBytes("UTF-8"))
    }
  })
}

trait Producer {
  def sendTopic(routingKey: String, message: String): Unit = {
    val channel = Producer.connection.createChannel()
    try {
      channel.exchangeDeclare(RoutingStore.TOPIC_EXCHANGE, "topic", true)
      channel.basicPublish(RoutingStore.TOPIC_EXCHANGE, routingKey, null, message.getBytes("UTF-8"))
    } finally channel.close()
  }
}

object Producer {
  lazy val connection: Connection = connect(ConfigFactory.load())

  def connect(config: Config): Connection = {
    val factory = new ConnectionFactory
    factory.setHost(config.getString("rabbitmq.host"))
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.setUsername(config.getString("rabbitmq.user"))
    factory.setPassword(config.getString("rabbitmq.password"))
    factory.newConnection()
  }
}
