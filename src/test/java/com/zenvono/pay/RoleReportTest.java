package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import com.selvozo.jwdmwapp.CommonSDK_Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.SdkServer.UserView;
import testsupport.TestBase;

/** The game's role reports (UserInformationAllData through NewGameHandler) as the server receives them. */
public class RoleReportTest extends TestBase {

    private static void role(String id, String lv) {
        CommonSDK_Utils.UserInformationAllData(id, "角色" + id, lv, 3, "三区", "1", "100", "", "", "");
    }

    private long reports() {
        return server.requests().stream().filter("api/user/report_role"::equals).count();
    }

    /** Until the server keeps the role at that level and the SDK user holds it (the reply has come back). */
    private void waitLevel(String lv) {
        waitUntil(() -> lv.equals(server.user("player01").roleLevel())
                && ZenvoNoPaySdk.getInstance().getUser().getRole() != null
                && lv.equals(String.valueOf(ZenvoNoPaySdk.getInstance().getUser().getRole().level)));
    }

    private void login() {
        server.createUser("player01", "secret1");
        loginAs("player01", "secret1");
    }

    @Test
    public void returningRoleIsReportedOnFirstReportThenOnlyOnLevelRise() {
        login();
        role("R1", "10");
        waitLevel("10");
        role("R1", "10");
        role("R1", "9");
        role("R1", "12");
        // the rise goes out through reportLevelUp, which takes zone and role from the role the SDK user holds
        waitLevel("12");
        UserView u = server.user("player01");
        assertEquals(List.of("3", "三区", "R1", "角色R1"), List.of(u.zoneId(), u.zoneName(), u.roleId(), u.roleName()));
        assertEquals(2, reports());
        // the order carries the role the SDK user holds
        CommonSDK_Utils.RechargeAllData("cp1", 6f, "60钻石", "钻石", "60", "diamond_60", "", "", "", "", "", "");
        waitUntil(() -> !server.orders().isEmpty());
        assertEquals("R1", server.orders().get(0).roleId());
    }

    @Test
    public void newRoleIsReportedOnceThenOnlyOnLevelRise() {
        login();
        CommonSDK_Utils.CreateRole("R2");
        role("R2", "1");
        waitLevel("1");
        assertEquals(1, reports());
        role("R2", "1");
        role("R2", "2");
        waitLevel("2");
        assertEquals(2, reports());
    }

    @Test
    public void aNewLoginReportsTheRoleAgainAtTheSameLevel() {
        login();
        role("R1", "10");
        waitLevel("10");
        CommonSDK_Utils.Login();
        waitUntil(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.contains(":LoginCB(")).count() == 2);
        role("R1", "10");
        waitUntil(() -> reports() == 2);
    }
}
