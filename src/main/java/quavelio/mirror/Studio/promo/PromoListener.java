/*
 * Receives dialog answers and server config entries from VersionChecker.
 */
package quavelio.mirror.Studio.promo;

public interface PromoListener
{
  void onPromoResult(PromoResult result);

  void onConfigEntry(String key, String value);

  enum PromoResult
  {
    YES,
    NO,
    SKIP,
    NEVER
  }
}
