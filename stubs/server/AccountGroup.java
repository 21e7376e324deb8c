/*
 * The membership, user, alarm and terms calls: users and devices made at sign-in, common info, disks, settings, phone-number checks (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class AccountGroup {

    private AccountGroup() {
    }

    static void register(CloudServer server) {
    }
}
