/*
 * Checks that ActionsConfig.toJson writes each setting under its own key, for the defaults and
 * after setters change a configured instance.
 */
package br.com.calrivo.liveness_lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActionsConfigTest {

    @Test
    public void toJsonCarriesEachSettingUnderItsKey() {
        // Defaults are every action enabled and three actions; the comparison is exact text, so
        // the spacing and the " }" ending are part of the contract.
        assertEquals("{\"both_eye\": true, \"left_eye\": true, \"right_eye\": true, \"mouth_open\": true,"
                        + " \"look_up\": true, \"look_down\": true, \"look_left\": true, \"look_right\": true,"
                        + " \"number_of_actions\": 3 }",
                new ActionsConfig().toJson());

        // The constructor's arguments follow the JSON key order; the setters then turn look_down
        // off and lower the count from 3 to 2.
        ActionsConfig config = new ActionsConfig(false, true, true, false, true, true, true, false, 3);
        config.setLookDown(false);
        config.setNumberOfActions(2);
        assertEquals("{\"both_eye\": false, \"left_eye\": true, \"right_eye\": true, \"mouth_open\": false,"
                        + " \"look_up\": true, \"look_down\": false, \"look_left\": true, \"look_right\": false,"
                        + " \"number_of_actions\": 2 }",
                config.toJson());
    }
}
