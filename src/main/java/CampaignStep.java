/**
 * A completed campaign step reported in a pay_wager_response (the reply only confirms it).
 */
public final class CampaignStep {
}
