package com.garleza.superapp;

public final class BuildConfig {
  public static final boolean ALLOW_INSECURE_HTTP_OIDC = false;
  public static final String APPLICATION_ID = "com.garleza.superapp";
  public static final String APPROVED_RELEASE_TUPLE_SHA256 = "";
  public static final String BUILD_SHA = "2be758b8e736";
  public static final String BUILD_TYPE = "debug";
  public static final boolean BUSINESS_APP = false;
  public static final String BUSINESS_APPROVAL_HTTPS_HOST = "org.test.example";
  public static final String BUSINESS_APPROVAL_HTTPS_PATH = "/app/approvals";
  public static final String CORE_API_BASE_URL = "https://api.test.example/api/v1";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean DEBUG_BUILD = DEBUG;
  public static final String ENVIRONMENT_PROFILE = "local";
  public static final String FLAVOR = "customer";
  public static final String KEYCLOAK_BASE_URL = "https://auth.test.example";
  public static final String MINIAPPS_BASE_URL = "https://apps.test.example";
  public static final String OIDC_CLIENT_ID = "your-oidc-client-id";
  public static final String OIDC_ISSUER = "https://auth.test.example/realms/app";
  public static final String OIDC_REDIRECT_URI = "com.garleza.superapp://oauth2redirect";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.1.1";
}
