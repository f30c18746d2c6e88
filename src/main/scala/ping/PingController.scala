/*
 * A health-check RPC: it registers itself on the RPC exchange and reports whether the database
 * answers.
 */
package ping

import javax.inject.{Inject, Singleton}

import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.api.{RPC2, RoutingStore}
import play.api.Configuration
import play.api.db.Database
import play.api.libs.json.{JsBoolean, JsValue, Json}

import scala.util.Try

@Singleton
class PingController @Inject()(database: Database, configuration: Configuration) extends RPC2 {

  /**
   * Routes the PLUVIOMETRY_PING key on the RPC exchange to `ping`.
   */
  override def initRPC2() = (configuration, PluviometryRouting.PLUVIOMETRY_PING, RoutingStore.RPC_EXCHANGE,
    Seq((ping _, PluviometryRouting.PLUVIOMETRY_PING, None, None)))

  def ping(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The connection gets two seconds to prove valid, and any exception while connecting is
    // reported as false.
    Json.obj("database" -> JsBoolean(Try(database.withConnection(_.isValid(2))).getOrElse(false))).toString
}
