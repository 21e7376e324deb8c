/*
 * Shared base that pairs each club action name with the club API URL and fixed arguments.
 */
package app.club.api;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

public abstract class ClubApiRequest extends ContentResponseTask {
    public ClubApiRequest(String action) {
        super(AppConfig.getClubApiUrl(), "Fennedex", "club", action);
    }
}
