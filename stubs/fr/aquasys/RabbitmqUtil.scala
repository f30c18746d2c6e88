// Stand-in for the maker's library: logging, JSON errors and statistics.
package fr.aquasys.rabbitmq.util

import fr.aquasys.rabbitmq.api.Producer
import play.api.Logger
import play.api.libs.json.Json

class LogUtil {
  private val logger = Logger("application")
  def info(message: String): Unit = logger.info(message)
  def debug(message: String): Unit = logger.debug(message)
  def error(message: String): Unit = logger.error(message)
}

object ErrorUtil {
  def getJsonError(logUtil: LogUtil, message: String, code: Int = 400): String = {
    logUtil.error(message)
    Json.obj("error" -> code).toString
  }
}

class StatUtil extends Producer {
  def createStat(user: String, eventType: String, module: String, platform: String, value: Option[String]): Unit =
    sendTopic("statistic.create", Json.obj("user" -> user, "eventType" -> eventType, "module" -> module,
      "platform" -> platform, "value" -> value).toString)
}
