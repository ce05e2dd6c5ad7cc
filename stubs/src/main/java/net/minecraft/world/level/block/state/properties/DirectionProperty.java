// Stand-in for Minecraft's DirectionProperty: a block-state property over some directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }

    @Override
    public Optional<Direction> getValue(String value) {
        return getPossibleValues().stream().filter(d -> d.getName().equals(value)).findFirst();
    }
}
