/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent and injector
 * factory for that exact class, as a child of AppComponent. The screen therefore sees
 * AppComponent's singletons, and its @Inject fields are filled when dagger.android injects it. A
 * screen type missing from this list has no factory bound, and dagger.android's injection of it
 * throws. The map is keyed by the concrete class, so subclasses need their own entries, and an
 * abstract base class needs none.
 */
package com.renmedex.app.di

import com.renmedex.app.MainActivity
import com.renmedex.app.charging_start.manualinput.ManualInputActivity
import com.renmedex.app.charging_start.rates.RatePickerActivity
import com.renmedex.app.charging_start.tarifs.TarifPickerActivity
import com.renmedex.app.charging_stop.stop.ChargingStopActivity
import com.renmedex.app.contracts.create.CreateContractActivity
import com.renmedex.app.contracts.create.input.CreateContractGatewayDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractPostpaidDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractSepaDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractWithExistingContractFragment
import com.renmedex.app.cp_watch.UnwatchChargingStationActivity
import com.renmedex.app.cp_watch.WatchChargingStationActivity
import com.renmedex.app.feature.stationdetail.StationDetailActivity
import com.renmedex.app.feature.stationdetail.fragment.connectors.StationConnectorsFragment
import com.renmedex.app.feature.stationdetail.fragment.information.StationInformationFragment
import com.renmedex.app.feature.stationdetail.fragment.occupancy.StationOccupancyFragment
import com.renmedex.app.features.map.ui.MapFragment
import com.renmedex.app.filter.config.ui.FilterConfigActivity
import com.renmedex.app.roamingstation.RoamingHelpActivity
import com.renmedex.app.settings.SettingsActivity
import com.renmedex.qrcode.QrScanActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The activities and fragments that get their fields injected (BaseActivity and BaseFragment ask).
 */
@Module
abstract class ScreenModule {

    /**
     * No modules are listed on any entry, so no screen gets bindings of its own beyond
     * AppComponent's.
     */
    @ContributesAndroidInjector
    abstract fun chargingStopActivity(): ChargingStopActivity

    @ContributesAndroidInjector
    abstract fun createContractActivity(): CreateContractActivity

    @ContributesAndroidInjector
    abstract fun createContractGatewayDetailsFragment(): CreateContractGatewayDetailsFragment

    @ContributesAndroidInjector
    abstract fun createContractPostpaidDetailsFragment(): CreateContractPostpaidDetailsFragment

    @ContributesAndroidInjector
    abstract fun createContractSepaDetailsFragment(): CreateContractSepaDetailsFragment

    /**
     * Only the concrete subclass is listed. Its members injector also fills the fields it inherits
     * from CreateContractReferenceFragment's base classes.
     */
    @ContributesAndroidInjector
    abstract fun createContractWithExistingContractFragment(): CreateContractWithExistingContractFragment

    @ContributesAndroidInjector
    abstract fun filterConfigActivity(): FilterConfigActivity

    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun manualInputActivity(): ManualInputActivity

    @ContributesAndroidInjector
    abstract fun mapFragment(): MapFragment

    @ContributesAndroidInjector
    abstract fun qrScanActivity(): QrScanActivity

    @ContributesAndroidInjector
    abstract fun ratePickerActivity(): RatePickerActivity

    @ContributesAndroidInjector
    abstract fun roamingHelpActivity(): RoamingHelpActivity

    @ContributesAndroidInjector
    abstract fun settingsActivity(): SettingsActivity

    /**
     * Brings in the ChargingStartHelper this fragment injects, along with the factory its base
     * class uses for the shared StationDetailViewModel.
     */
    @ContributesAndroidInjector
    abstract fun stationConnectorsFragment(): StationConnectorsFragment

    @ContributesAndroidInjector
    abstract fun stationDetailActivity(): StationDetailActivity

    @ContributesAndroidInjector
    abstract fun stationInformationFragment(): StationInformationFragment

    @ContributesAndroidInjector
    abstract fun stationOccupancyFragment(): StationOccupancyFragment

    @ContributesAndroidInjector
    abstract fun tarifPickerActivity(): TarifPickerActivity

    /**
     * Listed apart from WatchChargingStationActivity because the injector is looked up by the
     * concrete class, not by its parent.
     */
    @ContributesAndroidInjector
    abstract fun unwatchChargingStationActivity(): UnwatchChargingStationActivity

    @ContributesAndroidInjector
    abstract fun watchChargingStationActivity(): WatchChargingStationActivity
}
