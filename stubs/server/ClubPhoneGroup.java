/*
 * The club (club, club_fs) and phone-data backups (phone, phone_fs) (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class ClubPhoneGroup {

    private ClubPhoneGroup() {
    }

    static void register(CloudServer server) {
    }
}
