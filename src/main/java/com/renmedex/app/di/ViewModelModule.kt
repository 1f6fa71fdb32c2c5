/*
 * Collects one Provider per view model class into a map through @Binds @IntoMap with
 * [ViewModelKey]. [ViewModelFactory] receives that map and builds whichever class a
 * ViewModelProvider asks for. A view model class with no entry here makes create throw
 * IllegalArgumentException.
 */
package com.renmedex.app.di

import androidx.lifecycle.ViewModel
import com.renmedex.app.charging_start.manualinput.ManualInputViewModel
import com.renmedex.app.charging_start.rates.RatePickerViewModel
import com.renmedex.app.charging_start.tarifs.TarifPickerViewModel
import com.renmedex.app.charging_stop.stop.ChargingStopViewModel
import com.renmedex.app.contracts.create.CreateContractViewModel
import com.renmedex.app.feature.stationdetail.viewmodel.StationDetailViewModel
import com.renmedex.app.features.map.viewmodel.MapDataViewModel
import com.renmedex.app.features.map.viewmodel.MapViewModel
import com.renmedex.app.filter.config.ui.FilterConfigViewModel
import com.renmedex.app.settings.ProfileEditViewModel
import com.renmedex.app.settings.SettingsViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.MapKey
import dagger.multibindings.IntoMap
import dagger.Module
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.reflect.KClass

/**
 * Dagger keys the map by this annotation's single value, which arrives as a java Class and matches
 * the factory's Map<Class<...>> type.
 */
@MapKey
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelKey(val value: KClass<out ViewModel>)

/**
 * Creates every view model that has a binding below; screens get theirs through
 * ViewModelProviders.of(owner, factory).
 */
@Singleton
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * The provider builds a new instance on every call, but ViewModelProvider calls create only
     * when its store has none for that class. For example, two tabs asking the same activity for
     * StationDetailViewModel get one instance. The cast holds because each key below names the
     * class bound under it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        (creators[modelClass] ?: throw IllegalArgumentException("no view model $modelClass")).get() as T
}

@Module
abstract class ViewModelModule {

    /**
     * Lets screens inject the ViewModelProvider.Factory interface without knowing this class.
     */
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(ManualInputViewModel::class)
    abstract fun manualInputViewModel(viewModel: ManualInputViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RatePickerViewModel::class)
    abstract fun ratePickerViewModel(viewModel: RatePickerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TarifPickerViewModel::class)
    abstract fun tarifPickerViewModel(viewModel: TarifPickerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ChargingStopViewModel::class)
    abstract fun chargingStopViewModel(viewModel: ChargingStopViewModel): ViewModel

    /**
     * The contract input fragments fetch this one with the activity as owner, so they share one
     * instance.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CreateContractViewModel::class)
    abstract fun createContractViewModel(viewModel: CreateContractViewModel): ViewModel

    /**
     * The station detail tabs share this instance through the activity.
     */
    @Binds
    @IntoMap
    @ViewModelKey(StationDetailViewModel::class)
    abstract fun stationDetailViewModel(viewModel: StationDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MapDataViewModel::class)
    abstract fun mapDataViewModel(viewModel: MapDataViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MapViewModel::class)
    abstract fun mapViewModel(viewModel: MapViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FilterConfigViewModel::class)
    abstract fun filterConfigViewModel(viewModel: FilterConfigViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileEditViewModel::class)
    abstract fun profileEditViewModel(viewModel: ProfileEditViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    abstract fun settingsViewModel(viewModel: SettingsViewModel): ViewModel
}
