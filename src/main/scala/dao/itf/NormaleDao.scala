/*
 * The storage contract for monthly normals, bound by default to NormaleAnormDao.
 */
package dao.itf

import _root_.dao.anorms.NormaleAnormDao
import com.google.inject.ImplementedBy
import domain.input.NormaleInput
import model.Normale

@ImplementedBy(classOf[NormaleAnormDao])
trait NormaleDao {

  def get(id: Int): Seq[Normale]

  def replace(id: Int, normales: Seq[NormaleInput]): Int

}
