package step.klee;

import step.STEPConfig;

/**
 * Counts feasible and pruned edges; in debug mode it prints both counts on every hundredth
 * increment of either one.
 */
public class State{
    int pathsFeasible = 0;
    int prunings = 0;

    State(){}

    void incFeasible(){
        pathsFeasible++;
        if(STEPConfig.isDebug()&&pathsFeasible%100==0) System.out.println(this.toString());
    }

    void incPrunings(){
        prunings++;
        if(STEPConfig.isDebug()&&prunings%100==0) System.out.println(this.toString());
    }

    @Override
    public String toString(){
        return ";feasible: " + pathsFeasible + ", pruned: " + prunings;
    }
}
