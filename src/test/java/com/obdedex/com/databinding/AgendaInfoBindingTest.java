package com.obdedex.com.databinding;

import android.view.LayoutInflater;

import com.obdedex.com.schedule.Agenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The agenda info panel's binding (job 22): values set on it reach its views. */
@RunWith(RobolectricTestRunner.class)
public class AgendaInfoBindingTest {

    @Test
    public void theBoundAgendaIsShownAndASecondOneReplacesIt() {
        AgendaInfoBinding binding = AgendaInfoBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        Agenda agenda = new Agenda();
        agenda.setName("Dentist");
        binding.setAgenda(agenda);
        binding.executePendingBindings();
        assertEquals("Dentist", binding.nameView.getText().toString());

        Agenda next = new Agenda();
        next.setName("Gym");
        binding.setAgenda(next);
        binding.executePendingBindings();
        assertEquals("Gym", binding.nameView.getText().toString());
    }
}
