package renretia.cryptedqrmobilereader;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
