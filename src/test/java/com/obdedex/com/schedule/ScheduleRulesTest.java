/*
 * Robolectric tests of the plan rules, calling the helpers directly without driving screens.
 * Repeat stepping is checked on fixed dates built by at(), and the date-time dialog is checked in
 * a daylight-saving zone. Texts are checked for reminder offsets. One test starts a local server
 * to check that a finished daily to-do spawns one open occurrence and that both are pushed as
 * separate cards.
 */
package com.obdedex.com.schedule;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.dialog.DateTimeDialog;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the plan jobs rest on: repeat steps, repeating to-dos and reminder texts. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result is exactly 10:00:00.000
        // local time on the given date.
        c.clear();
        c.set(year, month, day, 10, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void aRepeatStepsByItsTypeAndEndsAtTheRepeatEnd() {
        Todo todo = new Todo();
        todo.setRepeatType(4); // monthly: Jan 31 becomes the last day of February
        // 2023 is not a leap year, so the monthly step from 31 January clamps to 28 February at
        // the same time.
        assertEquals(at(2023, Calendar.FEBRUARY, 28), AgendaInstanceHelper.getNextRepeatTime(todo, at(2023, Calendar.JANUARY, 31)));
        todo.setRepeatType(3); // every two weeks
        assertEquals(at(2023, Calendar.MARCH, 15), AgendaInstanceHelper.getNextRepeatTime(todo, at(2023, Calendar.MARCH, 1)));
        todo.setRepeatUntil(at(2023, Calendar.MARCH, 10));
        // The next two-weekly step, 15 March, falls after the repeat end of 10 March, so -1 is
        // returned.
        assertEquals(-1, AgendaInstanceHelper.getNextRepeatTime(todo, at(2023, Calendar.MARCH, 1)));
    }

    @Test
    public void aTimePickedInSummerTakesTheZonesDaylightSavingOffset() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in the finally block.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            DateTimeDialog dialog = new DateTimeDialog(RuntimeEnvironment.getApplication());
            dialog.setDateTime(at(2024, Calendar.JULY, 1));
            // 10:00 on 1 July in New York, which is then UTC-4, not its standard UTC-5
            assertEquals(dialog.getDateTime() - 4 * 3600 * 1000L, dialog.getDateTime(TimeZone.getDefault()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDoneDailyTodoGetsOneOpenOccurrenceAfterNowAndBothReachTheCloud() throws Exception {
        StandInServer server = StandIn.start();
        try {
            StandIn.signIn(server, "13800000805");
            ScheduleController controller = ScheduleController.getInstance();
            Todo todo = controller.createDefaultTodo();
            todo.setName("Water plants");
            todo.setRepeatType(1);
            // Ends three days ago and is already done, so several daily occurrences have passed.
            todo.setEndTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
            todo.setStatus(Todo.STATUS_DONE);
            assertTrue(controller.saveTodo(todo));
            StandIn.waitFor(() -> ApiManager.getDatabase().queryById(todo.getId(), Todo.class).getSyncId() != 0);

            // Exactly one new to-do appears: it is open and due within the next 24 hours, not one
            // for each missed day.
            controller.genNextTodos();
            List<Todo> todos = ApiManager.getDatabase().query(Todo.class);
            assertEquals(2, todos.size());
            Todo next = todos.get(0).getId().equals(todo.getId()) ? todos.get(1) : todos.get(0);
            assertEquals(Todo.STATUS_NORMAL, next.getStatus());
            assertTrue(next.getEndTime() > System.currentTimeMillis());
            assertTrue(next.getEndTime() < System.currentTimeMillis() + 24 * 3600 * 1000L);
            // The done original is read back with repeat type 0.
            assertEquals(0, ApiManager.getDatabase().queryById(todo.getId(), Todo.class).getRepeatType());
            StandIn.waitFor(() -> server.table("cards").size() == 2);
            // Both to-dos are pushed, and each gets its own card id.
            assertNotEquals(server.table("cards").get(0).get("id"), server.table("cards").get(1).get("id"));
        } finally {
            StandIn.settleSync();
            server.stop();
            ApiManager.release();
        }
    }

    @Test
    public void remindTextsCountBackFromTheTimeOrFromTheEndOfAnAllDayItem() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Timed items count back from their time: 30 gives 30 minutes, and 90 is shown as one
        // hour.
        assertEquals("提前30分钟", ScheduleFormatter.formatRemindTime(c, 30, false));
        assertEquals("提前1小时", ScheduleFormatter.formatRemindTime(c, 90, false));
        // All-day items count back from the end of the day: 900 minutes (15 h) before 24:00 gives
        // 09:00 the same day, 1440 + 900 gives 09:00 one day earlier, and 8 × 1440 gives 00:00 one
        // week earlier.
        assertEquals("当天 09:00", ScheduleFormatter.formatRemindTime(c, 900, true));
        assertEquals("提前1天 09:00", ScheduleFormatter.formatRemindTime(c, 1440 + 900, true));
        assertEquals("提前1周 00:00", ScheduleFormatter.formatRemindTime(c, 8 * 1440, true));
    }
}
