/*
 * Builds an HTML notification email about a pluviometry station event and publishes it as JSON
 * through the inherited Producer. sendMail assembles the subject and recipient and calls
 * getMailContent, which fills a classpath HTML template from the event, the station, an
 * environment variable and the parameter list. Free-text fields go through escapeHtml first.
 */
package dao.rpc

import javax.inject.Inject

import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.daeau.pluviometry.model.{Pluviometer, PluviometryEvent}
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.utils.EventUtil
import play.api.libs.json.Json

import scala.io.Source

class MailDao @Inject() extends Producer {

  def sendMail(email: String, event: PluviometryEvent, pluvio: Pluviometer, parameters: Seq[SieauParameters]): Unit = {
    // Each absent Option becomes an empty string, so a station with no code gets a subject ending
    // "sur la station [] " plus its name.
    val body = Json.obj(
      "message" -> getMailContent(event, pluvio, parameters),
      "subject" -> ("[Evenement] " + EventUtil.getEventLabelByMnemonique(event.eventType.getOrElse("")) + " sur la station [" + pluvio.code.getOrElse("") + "] " + pluvio.name.getOrElse("")),
      "from" -> "contact@company.example",
      "to" -> email,
      "isHtml" -> true
    )

    // The JSON object is serialized to a string and sent on the MailRouting.MAIL_SEND topic.
    sendTopic(MailRouting.MAIL_SEND, body.toString())
  }

  def getMailContent(event: PluviometryEvent, pluvio: Pluviometer, parameters: Seq[SieauParameters]): String = {
    val buffer = Source.fromInputStream(getClass.getResourceAsStream("/eventMail.html"))
    // Template lines are joined with no separator. String.replace swaps every occurrence of each
    // placeholder. A parameter is found by name, first match winning; a missing or valueless one
    // yields "".
    val mailContent = buffer.getLines.mkString("")
      .replace("{stationCode}", escapeHtml(pluvio.code.getOrElse("")))
      .replace("{stationName}", escapeHtml(pluvio.name.getOrElse("")))
      .replace("{date}", event.date.map(_.toString("yyyy/MM/dd")).getOrElse(""))
      .replace("{hour}", event.date.map(_.toString("HH:mm:ss")).getOrElse(""))
      .replace("{eventType}", EventUtil.getEventLabelByMnemonique(event.eventType.getOrElse("")))
      .replace("{comment}", escapeHtml(event.comment.getOrElse("")))
      .replace("{author}", escapeHtml(event.updateLogin.getOrElse("")))
      .replace("{applicationUrl}", sys.env.getOrElse("APPLICATION_URL", ""))
      .replace("{applicationName}", parameters.find(_.parameter == "applicationName").flatMap(_.value).getOrElse(""))
      .replace("{supportEmail}", parameters.find(_.parameter == "supportMailAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportAddress}", parameters.find(_.parameter == "companyAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportPhone}", parameters.find(_.parameter == "supportPhoneNumber").flatMap(_.value).getOrElse(""))
    // This runs after mkString has read every line, so no template content is lost by closing.
    buffer.close()

    mailContent
  }

  /**
   * Escapes the five HTML-significant characters in free-text fields, e.g. "a<b" becomes "a&lt;b";
   * other characters pass unchanged.
   */
  private def escapeHtml(text: String): String = text.flatMap {
    case '&' => "&amp;"
    case '<' => "&lt;"
    case '>' => "&gt;"
    case '"' => "&quot;"
    case '\'' => "&#39;"
    case c => c.toString
  }
}
