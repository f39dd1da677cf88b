package quavelio.mirror.Studio.promo;

public abstract interface PromoListener
{
  public abstract void onPromoResult(PromoResult result);

  public abstract void onConfigEntry(String key, String value);

  public static enum PromoResult
  {
    YES,
    NO,
    SKIP,
    NEVER
  }
}
