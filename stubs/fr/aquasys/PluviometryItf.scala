// Stand-in for the maker's library: pluviometer and event DAOs.
package fr.aquasys.daeau.pluviometry.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm._
import fr.aquasys.daeau.pluviometry.domain.{PluviometerLinks, PluviometerWithCampaignsAndEvents, PluviometerWithLinks}
import fr.aquasys.daeau.pluviometry.model.{Pluviometer, PluviometryDataType, PluviometryEvent}
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import play.api.db.Database

class PluviometerDao @Inject()(database: Database) {
  private val linkTables = Seq("station_networks" -> "idNetwork", "station_contributors" -> "idContributor")

  def getAll(params: Option[GetAllQueryParams], ids: Option[Seq[Int]]): Seq[Pluviometer] = database.withConnection { implicit c =>
    val search = params.flatMap(_.search).getOrElse("").toLowerCase
    SQL"""SELECT * FROM pluviometers WHERE position($search IN lower(concat(code, ''))) > 0
          OR position($search IN lower(concat(name, ''))) > 0 ORDER BY id""".as(Pluviometer.parser.*)
      .filter(pluviometer => ids.forall(_.contains(pluviometer.id)))
  }

  def getAll(ids: Seq[Int]): Seq[Pluviometer] = getAll(None, Some(ids))

  def getAllWithLinks(ids: Seq[Int]): Seq[PluviometerWithLinks] =
    database.withConnection(implicit c => getAll(ids).map(withLinks))

  def getAllWithGeoOutput(): Seq[Pluviometer] =
    getAll(None, None).filter(pluviometer => pluviometer.x.isDefined && pluviometer.y.isDefined)

  def getAllPluviometerWithCampaignsAndEvents(): Seq[PluviometerWithCampaignsAndEvents] = database.withConnection { implicit c =>
    SQL"""SELECT id, (SELECT COUNT(DISTINCT idCampaign) FROM campaign_stations WHERE idStation = p.id) nbCampaigns,
          (SELECT COUNT(*) FROM pluviometry_events WHERE stationId = p.id) nbEvents
          FROM pluviometers p ORDER BY id""".as(Macro.namedParser[PluviometerWithCampaignsAndEvents].*)
  }

  def get(id: Int): Option[Pluviometer] = database.withConnection { implicit c =>
    SQL"SELECT * FROM pluviometers WHERE id = $id".as(Pluviometer.parser.singleOpt)
  }

  def getWithLinks(id: Int): Option[PluviometerWithLinks] = database.withConnection(implicit c => get(id).map(withLinks))

  def create(pluviometer: PluviometerWithLinks): (Int, Int) = database.withTransaction { implicit c =>
    import pluviometer._
    val newId = SQL"""INSERT INTO pluviometers (code, name, x, y, projection, contactCode)
          VALUES ($code, $name, $x, $y, $projection, $contactCode) RETURNING id""".as(SqlParser.int(1).single)
    setLinks(PluviometerLinks(newId, networks, contributors))
    (1, newId)
  }

  def update(pluviometer: PluviometerWithLinks): Int = database.withTransaction { implicit c =>
    import pluviometer._
    setLinks(PluviometerLinks(id.get, networks, contributors))
    SQL"""UPDATE pluviometers SET code = $code, name = $name, x = $x, y = $y, projection = $projection,
          contactCode = $contactCode WHERE id = ${id.get}""".executeUpdate()
  }

  def updateLinks(links: PluviometerLinks): Int = database.withTransaction(implicit c => setLinks(links))

  def delete(id: Int): Int = database.withTransaction { implicit c =>
    setLinks(PluviometerLinks(id, Some(Nil), Some(Nil)))
    SQL"DELETE FROM pluviometers WHERE id = $id".executeUpdate()
  }

  def updateContact(user: String, id: Double, contactCode: Option[Double]): Int = database.withConnection { implicit c =>
    SQL"UPDATE pluviometers SET contactCode = ${contactCode.map(_.toInt)} WHERE id = ${id.toInt}".executeUpdate()
  }

  def getPluviometryDataTypes(): Seq[PluviometryDataType] = database.withConnection { implicit c =>
    SQL"SELECT * FROM pluviometry_data_types ORDER BY id".as(PluviometryDataType.parser.*)
  }

  private def withLinks(pluviometer: Pluviometer)(implicit c: Connection): PluviometerWithLinks = {
    import pluviometer._
    val Seq(networks, contributors) = linkTables.map { case (table, column) =>
      SQL(s"SELECT $column FROM $table WHERE stationType = 'PLUVIOMETRY' AND idStation = {id}").on("id" -> id)
        .as(SqlParser.int(1).*)
    }
    PluviometerWithLinks(Some(id), code, name, x, y, projection, contactCode, Some(networks), Some(contributors))
  }

  private def setLinks(links: PluviometerLinks)(implicit c: Connection): Int =
    linkTables.zip(Seq(links.networks, links.contributors)).collect { case ((table, column), Some(ids)) =>
      SQL(s"DELETE FROM $table WHERE stationType = 'PLUVIOMETRY' AND idStation = {id}").on("id" -> links.id).executeUpdate()
      ids.map(link => SQL(s"INSERT INTO $table (stationType, idStation, $column) VALUES ('PLUVIOMETRY', {id}, {link})")
        .on("id" -> links.id, "link" -> link).executeUpdate()).sum
    }.sum
}

class PluviometryEventDao @Inject()(database: Database) {
  private def events(sql: SimpleSql[Row]): Seq[PluviometryEvent] =
    database.withConnection(implicit c => sql.as(PluviometryEvent.parser.*))

  def get(stationId: Int, id: Int): Option[PluviometryEvent] =
    events(SQL"SELECT * FROM pluviometry_events WHERE stationId = $stationId AND id = $id").headOption

  def getByStation(stationId: Int): Seq[PluviometryEvent] =
    events(SQL"SELECT * FROM pluviometry_events WHERE stationId = $stationId ORDER BY id")

  def getAll(): Seq[PluviometryEvent] = events(SQL"SELECT * FROM pluviometry_events ORDER BY id")

  def getByCampaign(campaignId: Int): Seq[PluviometryEvent] = events(SQL"""SELECT * FROM pluviometry_events
    WHERE stationId IN (SELECT idStation FROM campaign_stations WHERE idCampaign = $campaignId) ORDER BY id""")

  def insert(event: PluviometryEvent): Int = database.withConnection { implicit c =>
    import event._
    SQL"""INSERT INTO pluviometry_events (stationId, date, eventType, comment, updateLogin)
          VALUES ($stationId, $date, $eventType, $comment, $updateLogin) RETURNING id""".as(SqlParser.int(1).single)
  }

  def update(eventId: Int, event: PluviometryEvent): Int = database.withConnection { implicit c =>
    import event._
    SQL"""UPDATE pluviometry_events SET stationId = $stationId, date = $date, eventType = $eventType,
          comment = $comment, updateLogin = $updateLogin WHERE id = $eventId""".executeUpdate()
  }

  def delete(stationId: Int, id: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM pluviometry_events WHERE stationId = $stationId AND id = $id".executeUpdate()
  }
}
