/*
 * Fills the injectable fields of an existing SettingsActivity instead of constructing one.
 * injectMembers() first sets the three fields inherited from the base activity through
 * BaseActivity_MembersInjector, then the two fields declared on SettingsActivity itself. Every
 * provider is resolved on each injectMembers() call. The static inject methods let other code set
 * a single field without going through the providers.
 */
package com.renmedex.app.settings;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseActivity_MembersInjector;
import com.renmedex.app.base.auth.LoginService;
import com.renmedex.app.base.permission.PermissionManager;
import com.renmedex.model.branding.FeatureConfig;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider;

  private final Provider<LoginService> loginServiceProvider;

  private final Provider<FeatureConfig> featureConfigProvider;

  public SettingsActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider,
      Provider<LoginService> loginServiceProvider, Provider<FeatureConfig> featureConfigProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.featureConfigProvider = featureConfigProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> supportFragmentInjectorProvider,
      Provider<LoginService> loginServiceProvider, Provider<FeatureConfig> featureConfigProvider) {
    return new SettingsActivity_MembersInjector(viewModelFactoryProvider, permissionManagerProvider, supportFragmentInjectorProvider, loginServiceProvider, featureConfigProvider);
  }

  /**
   * This must run before the activity reads any of these five fields, because until then the
   * fields keep their initial values.
   */
  @Override
  public void injectMembers(SettingsActivity instance) {
    // Base-class fields are assigned through BaseActivity_MembersInjector's static setters, so the
    // knowledge of those fields stays with that class and this injector only adds the subclass's
    // own fields afterwards.
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectPermissionManager(instance, permissionManagerProvider.get());
    BaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
    injectFeatureConfig(instance, featureConfigProvider.get());
  }

  /**
   * The field is written directly, so loginService must not be private and must be visible from
   * this package; featureConfig below has the same requirement.
   */
  public static void injectLoginService(SettingsActivity instance, LoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectFeatureConfig(SettingsActivity instance, FeatureConfig featureConfig) {
    instance.featureConfig = featureConfig;
  }
}
