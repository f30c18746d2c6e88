// Stand-in for the maker's library: application parameters DAO.
package fr.aquasys.daeau.administration.itf

import javax.inject.Inject

import anorm._
import fr.aquasys.daeau.administration.model.SieauParameters
import play.api.db.Database

class SieauParametersDao @Inject()(database: Database) {
  def getAll(): Seq[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parameters".as(SieauParameters.parser.*)
  }
}
