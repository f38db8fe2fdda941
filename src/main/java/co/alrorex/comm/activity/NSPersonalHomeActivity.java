package co.alrorex.comm.activity;

/**
 * The steps hub of a salaried user. UserInfoProcessManager already builds the salaried step list
 * (personal info, employer, credit info, contacts) for this identity, so the hub itself is the same
 * as the student's.
 */
public class NSPersonalHomeActivity extends PersonalHomeActivity {
}
