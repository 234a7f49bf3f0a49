/*
 * getJobs returns the list itself, not a copy. WriteCodingTask keeps that same list and writes its
 * blocks in list order.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.coding.CodingBlock;

import java.util.ArrayList;

/**
 * The target and the coding blocks to write to it.
 */
public class JobListParams extends TaskContext {
    private ArrayList<CodingBlock> jobs = new ArrayList<>();

    public JobListParams(byte target) {
        super(target);
    }

    public ArrayList<CodingBlock> getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList<CodingBlock> jobs) {
        this.jobs = jobs;
    }
}
