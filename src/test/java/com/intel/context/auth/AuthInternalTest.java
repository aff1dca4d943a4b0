/*
 * Tests how AuthInternal keeps and renews access tokens against the cloud of CloudRule. Signing in
 * stores the token in the AUTH_PREFERENCES shared preferences, and neither stored string contains
 * its plain token. A stale stored token does not stop a Historical query: the query returns, and
 * both the access token and the refresh token have been replaced. A refresh token already spent
 * leaves the stale token in place, and the query throws ContextException. With no token at all,
 * both a state query and a filtered historical query throw ContextException.
 */
package com.intel.context.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.intel.context.Historical;
import com.intel.context.core.ContextFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.historical.QueryOption;
import com.intel.context.historical.filter.Expression;
import com.intel.context.historical.filter.FilterQuery;
import com.intel.context.item.ContextType;
import com.intel.internal.cloud.CloudRule;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tokens are kept encrypted, refreshed once on a 401, and their absence is an SDK error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthInternalTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Builds a query for activity recognition items only; each test takes a fresh instance, so a
     * filter added in one test does not leak into another.
     */
    private static QueryOption activities() {
        QueryOption option = new QueryOption();
        option.setContextTypes(Collections.singletonList(ContextType.ACTIVITY_RECOGNITION));
        return option;
    }

    @Test
    public void tokensAreStoredEncrypted() {
        cloud.signIn();
        Token token = AuthInternal.getInstance(cloud.context()).getAccessToken();
        SharedPreferences stored = cloud.context().getSharedPreferences("AUTH_PREFERENCES", Context.MODE_PRIVATE);
        String raw = stored.getString("ACCESS_TOKEN", null);
        String rawRefresh = stored.getString("ACCESS_TOKEN_REFRESH", null);
        // The literal stale is what storeStaleToken writes, as the last check of
        // aRefusedRefreshEndsTheCall shows; a signed-in token must differ from it.
        assertNotEquals("stale", token.getToken());
        // Neither stored preference string may contain its plain token, so the raw values are not
        // the tokens as handed out.
        assertFalse(raw.contains(token.getToken()));
        assertFalse(rawRefresh.contains(token.getRefreshToken()));
        assertEquals("Bearer", token.getTokenType());
        assertEquals(Provider.INTEL, token.getProvider());
    }

    @Test
    public void a401RefreshesTheTokenAndRetriesTheCall() throws Exception {
        cloud.storeStaleToken();
        IAuthInternal auth = AuthInternal.getInstance(cloud.context());
        // No activity items were stored, so the query returns none; getting here at all means the
        // call went through with the stale token.
        assertEquals(0, new Historical(cloud.context()).getItem(activities()).getItems().size());
        assertNotEquals("stale", auth.getAccessToken().getToken());
        // The refresh also hands out a new refresh token, one that differs from CloudRule's
        // initial one.
        assertNotEquals(CloudRule.REFRESH_TOKEN, auth.getAccessToken().getRefreshToken());
    }

    @Test
    public void aRefusedRefreshEndsTheCall() {
        // The refresh token is spent by signing in, so the cloud refuses it afterwards.
        cloud.signIn();
        cloud.storeStaleToken();
        try {
            new Historical(cloud.context()).getItem(activities());
            fail("the stale token and the spent refresh token cannot reach the cloud");
        } catch (ContextException expected) {
        }
        // The failed refresh must not overwrite the stored token, so it is still the stale one.
        assertEquals("stale", AuthInternal.getInstance(cloud.context()).getAccessToken().getToken());
    }

    @Test
    public void withoutATokenCallsFailWithTheSdkError() {
        try {
            // This test never signs in, so no token is stored when the states are requested.
            new ContextFacade().getContextStates(cloud.context(),
                    Collections.singletonList(ContextType.ACTIVITY_RECOGNITION.getIdentifier()), null, null);
            fail("states need a token");
        } catch (ContextException expected) {
        }
        // The same query narrowed by a filter on activity name must also fail without a token.
        QueryOption filtered = activities();
        Expression walking = new Expression();
        walking.setAttrOperValue("extension.activities.name", Expression.Operator.EQUAL, "WALKING");
        filtered.setFilter(new FilterQuery(walking));
        try {
            new Historical(cloud.context()).getItem(filtered);
            fail("filters need the cloud");
        } catch (ContextException expected) {
        }
    }
}
