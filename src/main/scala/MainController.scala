/*
 * Exposes the pluviometry service's operations as RPC handlers. It gathers eight injected
 * controllers and, in initRPC2, returns the Play configuration, the pluviometry RPC routing key,
 * the RPC exchange name and a table of handlers. Each handler pairs a controller method with the
 * routing key it answers to and, where given, the runtime class of a JSON reader value for its
 * input. The class holds no state of its own: every handler delegates straight to a controller. So
 * all behaviour and data access stay in the controllers, and this class only fixes which routing
 * key reaches which method.
 */
import javax.inject.{Inject, Singleton}

import chronicMeasures.{ChronicMeasureController, PluvioMeasuresInput}
import controllers._
import domain.input.{NormaleInput, PluviometerInput}
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.aquasys.rabbitmq.api.constant.PluviometryRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import fr.aquasys.utils.{CommonReadUtil, EventUtil}
import iaeau.IAEauController
import observatoryFollow.ObservatoryFollowController
import play.api.Configuration
import situation.SituationController

/**
 * Singleton scope gives one shared instance, so the handler table is built around a single set of
 * controllers. The constructor's parameter list is marked implicit, which puts each injected
 * controller and the Configuration in implicit scope inside the class body. Any implicit-taking
 * call added here may pick them up. To add a new controller, the first step is to list it here so
 * that it can be injected and referenced in the table below.
 */
@Singleton
class MainController @Inject()(implicit pluviometerController: PluviometerController, eventController: EventController,
                               normaleController: NormaleController, situationController: SituationController,
                               thresholdController: ThresholdController, chronicMeasureController: ChronicMeasureController,
                               observatoryFollowController: ObservatoryFollowController, iaeauController: IAEauController,
                               configuration: Configuration) extends RPC2 {

  /**
   * The returned triple's first three parts are the Play configuration, the pluviometry RPC
   * routing key and the RPC exchange name. The handler sequence follows them. Each tuple holds a
   * controller method with the signature (JsValue, Map[String, Any], String, String) => String,
   * then its routing key, then an optional Class, then an optional AquaparcOptions. Every entry
   * here leaves that last option as None. The Class slot holds getClass of a reader value, such as
   * PluviometerInput.pluviometerInputReads, which is that value's runtime class and not the reader
   * itself. Entries with None, such as getAll for event reads, name no reader class. Readers are
   * shared across entries; for example, every iaeauController handler passes
   * CommonReadUtil.idReads. For PluvioMeasuresInput the class comes from the object itself rather
   * than one of its members. A new handler is one more tuple whose method matches that function
   * type, so Scala can eta-expand it, paired with a PluviometryRouting constant.
   */
  override def initRPC2(): (Configuration, String, String,
    Seq[((play.api.libs.json.JsValue, scala.collection.immutable.Map[java.lang.String, Any], String, String) => String,
      String, Option[Class[_]], Option[AquaparcOptions])]) =
    (configuration, PluviometryRouting.PLUVIOMETRY_RPC, RoutingStore.RPC_EXCHANGE, Seq(
      (pluviometerController.getAll, PluviometryRouting.PLUVIOMETER_ALL_READ,
        Some(pluviometerController.pluviometerParamsUserReads.getClass), None),
      (pluviometerController.getAllPluviometerWithGeoOutput, PluviometryRouting.STATION_PLUVIOMETER_GEO_OUTPUT, None, None),
      (pluviometerController.getPluviometerByIds, PluviometryRouting.STATION_PLUVIOMETER_BY_IDS_READ,
        Some(pluviometerController.pluviometerIdsUserReads.getClass), None),
      (pluviometerController.getAllPluviometerWithCampaignsAndEvents,
        PluviometryRouting.PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ, None, None),
      (pluviometerController.get, PluviometryRouting.PLUVIOMETER_READ,
        Some(pluviometerController.pluviometerIdStats.getClass), None),
      (pluviometerController.update, PluviometryRouting.PLUVIOMETER_UPDATE,
        Some(PluviometerInput.pluviometerInputReads.getClass), None),
      (pluviometerController.updatePluviometerLinks, PluviometryRouting.PLUVIOMETER_LINKS_UPDATE,
        Some(pluviometerController.linksRead.getClass), None),
      (pluviometerController.create, PluviometryRouting.PLUVIOMETER_CREATE,
        Some(PluviometerInput.pluviometerInputReads.getClass), None),
      (pluviometerController.delete, PluviometryRouting.PLUVIOMETER_DELETE,
        Some(PluviometerInput.codeValidator.getClass), None),
      (pluviometerController.updateContact, PluviometryRouting.PLUVIOMETER_CONTACT_UPDATE,
        Some(PluviometerInput.pluviometerContactReads.getClass), None),
      (pluviometerController.getPluviometryDataTypes, PluviometryRouting.PLUVIOMETER_DATA_TYPES_ALL_READ , None, None),
      (eventController.get, PluviometryRouting.PLUVIOMETRY_EVENT_READ,
        Some(PluviometryEventInput.eventIdAndStationIdRead.getClass), None),
      (eventController.getAllByStation, PluviometryRouting.PLUVIOMETRY_EVENT_BY_STATION_READ,
        Some(PluviometerInput.codeValidator.getClass), None),
      (eventController.getAll, PluviometryRouting.PLUVIOMETRY_EVENT_ALL_READ, None, None),
      (eventController.insert, PluviometryRouting.PLUVIOMETRY_EVENT_INSERT,
        Some(PluviometryEventInput.eventRead.getClass), None),
      (eventController.update, PluviometryRouting.PLUVIOMETRY_EVENT_UPDATE,
        Some(PluviometryEventInput.eventAndIdRead.getClass), None),
      (eventController.delete, PluviometryRouting.PLUVIOMETRY_EVENT_DELETE,
        Some(PluviometryEventInput.eventIdAndStationIdRead.getClass), None),
      (eventController.sendByMail, PluviometryRouting.PLUVIOMETRY_EVENT_SEND_BY_MAIL,
        Some(EventUtil.eventIdAndStationIdAndEmailRead.getClass), None),
      (eventController.getEventsByCampaign, PluviometryRouting.PLUVIOMETER_EVENT_BY_CAMPAIGN_ALL_READ,
        Some(CampaignInput.idAndUserRead.getClass), None),
      (chronicMeasureController.getLastMeasures, PluviometryRouting.PLUVIOMETER_LAST_MEASURE_READ,
        Some(CommonReadUtil.idsRead.getClass), None),
      (chronicMeasureController.getSituationLastMeasures, PluviometryRouting.PLUVIOMETER_LAST_MEASURES_READ,
        Some(CommonReadUtil.idsRead.getClass), None),
      (normaleController.get, PluviometryRouting.PLUVIOMETER_NORMALE_READ,
        Some(PluviometerInput.codeValidator.getClass), None),
      (normaleController.update, PluviometryRouting.PLUVIOMETER_NORMALE_UPDATE,
        Some(NormaleInput.normalesValidator.getClass), None),
      (situationController.getKeyFigures, PluviometryRouting.PLUVIOMETRY_KEYFIGURE_ALL_READ, None, None),
      (thresholdController.getPluviometerThreshold, PluviometryRouting.PLUVIOMETER_THRESHOLD_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (thresholdController.getPluviometerThresholds, PluviometryRouting.PLUVIOMETER_THRESHOLD_ALL_READ, None, None),
      (thresholdController.updatePluviometerThresholds, PluviometryRouting.PLUVIOMETER_THRESHOLD_UPDATE,
        Some(thresholdController.thresholdInputRead.getClass), None),
      (situationController.getPluviometersSituation, PluviometryRouting.PLUVIOMETER_SITUATION_READ,
        Some(situationController.longIdsRead.getClass), None),
      (situationController.getPluvioDaySituation, PluviometryRouting.PLUVIOMETER_SITUATION_DAYS_READ,
        Some(situationController.situationDaysRead.getClass), None),
      (situationController.getPluvioSituation, PluviometryRouting.PLUVIOMETER_SITUATION_TYPE_READ,
        Some(situationController.situationRead.getClass), None),
      (observatoryFollowController.observatoryFollow, PluviometryRouting.PLUVIOMETER_OBSERVATORY_FOLLOW,
        Some(observatoryFollowController.idsUserRead.getClass), None),
      (pluviometerController.getNetworkLinks, PluviometryRouting.PLUVIOMETER_NETWORK_LINK_ALL_READ, None, None),
      (pluviometerController.getAllContributorLinks, PluviometryRouting.PLUVIOMETER_CONTRIBUTOR_ALL_READ, None, None),
      (iaeauController.getModels, PluviometryRouting.PLUVIOMETER_MODEL_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.setModels, PluviometryRouting.PLUVIOMETER_MODEL_SET,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.deleteModel, PluviometryRouting.PLUVIOMETER_MODEL_DELETE,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.updateModel, PluviometryRouting.PLUVIOMETER_MODEL_UPDATE,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.createModel, PluviometryRouting.PLUVIOMETER_MODEL_INSERT,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.launchModel, PluviometryRouting.PLUVIOMETER_MODEL_LAUNCH,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.getCalculatedMeasures, PluviometryRouting.PLUVIOMETER_MODEL_MEASURES_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.getModelResultDates, PluviometryRouting.PLUVIOMETER_MODEL_RESULTS_DATES,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.getPredMeasuresStats, PluviometryRouting.PLUVIOMETER_PRED_STATS_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (iaeauController.getPredMeasuresWithHorizon, PluviometryRouting.PLUVIOMETER_PRED_MEASURES_WITHHORIZON_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (chronicMeasureController.getMeasures, PluviometryRouting.PLUVIOMETER_CHART_MEASURES_READ,
        Some(PluvioMeasuresInput.getClass), None),
      (chronicMeasureController.getMeasuresStats, PluviometryRouting.PLUVIOMETER_MEASURE_STATISTICS_GENERAL_READ,
        Some(CommonReadUtil.idReads.getClass), None),
      (chronicMeasureController.addOrUpdateMeasures, PluviometryRouting.PLUVIOMETER_CHRONIC_MEASURE_UPDATE,
        Some(chronicMeasureController.updateReads.getClass), None)
    )
  )
}
