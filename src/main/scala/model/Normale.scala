/*
 * Holds one normals record, built from SQL rows by an Anorm parser and converted to and from JSON
 * by macro-derived Play formats.
 */
package model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, Reads, Writes}

case class Normale(
                    id: Double,
                    month: Double,
                    value: Option[Double],
                    title: Option[String],
                    etp: Option[Double],
                    effectiveRain: Option[Double]
                  )

object Normale {
  implicit val parser: RowParser[Normale] = {
    // The id and month columns must be non-null or the row fails to parse; the Option columns give
    // None on SQL NULL.
    get[Double]("codepluviometre") ~
      get[Double]("mois") ~
      get[Option[Double]]("valeur") ~
      get[Option[String]]("titre") ~
      get[Option[Double]]("etp") ~
      get[Option[Double]]("pluieefficace") map {
      case id ~ month ~ value ~ title ~ etp ~ effectiveRain =>
        new Normale(id, month, value, title, etp, effectiveRain)
    }
  }
  /**
   * JSON keys are the Scala field names, such as effectiveRain, not the SQL column names.
   */
  implicit val normaleWrites: Writes[Normale] = Json.writes[Normale]
  implicit val normaleReads: Reads[Normale] = Json.reads[Normale]

}
