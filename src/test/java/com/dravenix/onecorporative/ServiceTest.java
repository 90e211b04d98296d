/*
 * Calls the SharepointService singleton directly once startApp() has run, and checks its answers
 * from the local server both before and after a user signs in.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.ConfigUtils;

import org.junit.Test;

/** Job 13: the service calls that no screen makes. */
public class ServiceTest extends AppTest {

    @Test
    public void passwordGrantGivesATokenOnlyForTheRightPassword() {
        startApp();
        SharepointServiceI service = SharepointService.getInstance();
        String scope = ConfigUtils.getProperty("scope_sp");

        // Only the matching password yields a token; a wrong one yields null rather than an
        // exception.
        assertNotNull(service.getUserTokenV2("ana.garcia@empresa.example", "Nomina-2025!", scope));
        assertNull(service.getUserTokenV2("ana.garcia@empresa.example", "wrong", scope));
    }

    @Test
    public void categoriesAreFoundByGuidInTheListOfTheUsersSite() {
        startApp();
        SharepointServiceI service = SharepointService.getInstance();

        // Before sign-in, a known GUID resolves to its label, while an unknown one and the
        // no-argument overload both give null.
        assertEquals("Our Clients", service.getCategoryByGuid("40d9bdcf-1748-4697-90f6-352e128d6574").getLabel());
        assertNull(service.getCategoryByGuid("00000000-0000-0000-0000-000000000000"));
        assertNull(service.getCategoryByGuid());

        // This GUID's label is expected only once signIn() has set up a user.
        signIn();
        assertEquals("Modelo de operaciones", service.getCategoryByGuid("10f6905a-5d7f-4d6d-b3af-3c70ae18498c").getLabel());
    }
}
