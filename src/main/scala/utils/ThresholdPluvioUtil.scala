/*
 * Builds a pluviometry threshold label and color from station thresholds, optionally keeping only
 * those a measured value crosses; the filtering overload narrows the list and delegates to the
 * labelling one.
 */
package utils
import fr.aquasys.daeau.station.threshold.StationThreshold
import fr.aquasys.utils.ThresholdUtil.thresholdColor

object ThresholdPluvioUtil {

  def getThresholdNamePluvio(thresholds: Seq[StationThreshold]) : (Option[String], Option[String]) = {
    if (thresholds.nonEmpty) {
      // thresholds flagged "1" are overrun thresholds, the others are normal ones
      val (overrunThresholds, normalThresholds) = thresholds.partition(v => v.isOverrunThreshold.getOrElse("") == "1")
      if (normalThresholds.nonEmpty) {
        // The lowest normal threshold wins, by Option ordering, so an undefined value sorts first.
        val selectedThreshold = normalThresholds.minBy(v => v.value)
        (Some("< " + selectedThreshold.name.getOrElse("")),
          if(selectedThreshold.htmlColor.isDefined)
            selectedThreshold.htmlColor
          else selectedThreshold.color.map( color => thresholdColor(color)))
      } else if (overrunThresholds.nonEmpty) {
        // Reached only when no normal threshold exists; the highest overrun threshold wins.
        val selectedThreshold = overrunThresholds.maxBy(v => v.value)
        (Some("> " + selectedThreshold.name.getOrElse("")),
          if(selectedThreshold.htmlColor.isDefined)
            selectedThreshold.htmlColor
          else selectedThreshold.color.map( color => thresholdColor(color)))
      } else (None, None)
    } else (None, None)
  }

  // A value crosses the normal thresholds above it and the overrun thresholds below it.
  def getThresholdNamePluvio(thresholds: Seq[StationThreshold], value: Option[Double]): (Option[String], Option[String]) =
    getThresholdNamePluvio(thresholds.filter(threshold => (value, threshold.value) match {
      case (Some(measured), Some(limit)) =>
        // With a measured value of 12, a normal threshold at 20 and an overrun threshold at 10 are
        // kept, and a normal threshold at 5 is dropped; a missing value on either side drops the
        // threshold.
        if (threshold.isOverrunThreshold.contains("1")) limit < measured else limit > measured
      case _ => false
    }))
}
