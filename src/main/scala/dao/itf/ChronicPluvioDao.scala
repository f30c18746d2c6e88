package dao.itf

import _root_.dao.anorms.PluvioAnormChronicDao
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure

/**
 * Guice injects the Anorm DAO wherever this trait has no explicit binding.
 */
@ImplementedBy(classOf[PluvioAnormChronicDao])
trait ChronicPluvioDao {

  def getLastMeasure(ids: Seq[Int]) : Seq[PluvioChronicMeasure]

}
