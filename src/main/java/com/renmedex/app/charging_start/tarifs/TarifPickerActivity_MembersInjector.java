/*
 * Fills the dependency fields of a TarifPickerActivity for Dagger. Four providers are kept from
 * construction, and each call to injectMembers asks every provider for a value and writes it into
 * the activity. Three of the values go through BaseActivity_MembersInjector's static methods,
 * which set the fields the activity inherits from its base class. The login service is set
 * directly by injectLoginService.
 */
package com.renmedex.app.charging_start.tarifs;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseActivity_MembersInjector;
import com.renmedex.app.base.auth.LoginService;
import com.renmedex.app.base.permission.PermissionManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class TarifPickerActivity_MembersInjector implements MembersInjector<TarifPickerActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider;

  private final Provider<LoginService> loginServiceProvider;

  public TarifPickerActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider,
      Provider<LoginService> loginServiceProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.loginServiceProvider = loginServiceProvider;
  }

  /**
   * Returns a new injector on each call and only stores the providers, so nothing is resolved
   * until injectMembers runs.
   */
  public static MembersInjector<TarifPickerActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider,
      Provider<LoginService> loginServiceProvider) {
    return new TarifPickerActivity_MembersInjector(viewModelFactoryProvider, permissionManagerProvider, supportFragmentInjectorProvider, loginServiceProvider);
  }

  /**
   * Sets the three base-class fields before loginService. Every provider is read again on each
   * call, so injecting the same activity twice asks each provider twice.
   */
  @Override
  public void injectMembers(TarifPickerActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectPermissionManager(instance, permissionManagerProvider.get());
    BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
  }

  /**
   * Static, so a caller can set loginService alone with a value it already holds. The value is
   * assigned as given, null included.
   */
  public static void injectLoginService(TarifPickerActivity instance, LoginService loginService) {
    instance.loginService = loginService;
  }
}
