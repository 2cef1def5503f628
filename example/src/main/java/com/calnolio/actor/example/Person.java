/*
 * Person is a persistent value with a name, an age and three collections. It can be stored, read
 * back and compared field by field. Fields are exposed by number after the superclass's own
 * fields. The reading constructor and $write handle the fields in one fixed order: name, age,
 * nicknames, scores, tags. _ScottysAgent registers the same order.
 */
package com.calnolio.actor.example;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

/**
 * A persistent object, as an objectbase root, with the members SuperJava would generate written by hand.
 */
@EnhancedBySuperJava
public final class Person extends PersistentBeamableValue {
    /**
     * Identity of Person for storage: beamId() returns it, both constructors validate against it,
     * and _ScottysAgent registers it.
     */
    public static final BeamInfo<Person> BEAM_INFO = BeamInfo.of(Person.class, 4242, 1);

    private final String name;

    /**
     * The only field that is not final; haveBirthday changes it.
     */
    private int age;

    private final IList<String> nicknames;

    private final IMap<String, Integer> scores;

    private final ISet<String> tags;

    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentBeamableValue._txn_staticFieldCount();

    public Person(final String name, final int age, final IList<String> nicknames, final IMap<String, Integer> scores, final ISet<String> tags) {
        this.name = name;
        this.age = age;
        this.nicknames = nicknames;
        this.scores = scores;
        this.tags = tags;
        // Validation runs only after every field is assigned, so it sees the finished object.
        BEAM_INFO.validate(this);
    }

    public String name() {
        return name;
    }

    public int age() {
        return age;
    }

    public int haveBirthday() {
        // Pre-increment returns the new age: an age of 41 becomes 42, and 42 is returned.
        return ++age;
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(final int fieldNumber) {
        // Numbers below SUPER_FIELD_COUNT belong to the superclass. If that count were 2, number 3
        // would map to index 1 and return age, boxed as an Integer.
        if (fieldNumber < SUPER_FIELD_COUNT) {
            return super._getFieldValue(fieldNumber);
        }
        switch (fieldNumber - SUPER_FIELD_COUNT) {
            case 0:
                return name;
            case 1:
                return age;
            case 2:
                return nicknames;
            case 3:
                return scores;
            case 4:
                return tags;
            default:
                throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
        }
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Person that = (Person) o;
        // Compares all five fields, matching hashCode, so equal persons hash alike.
        return age == that.age && Objects.equals(name, that.name) && Objects.equals(nicknames, that.nicknames)
            && Objects.equals(scores, that.scores) && Objects.equals(tags, that.tags);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(name, age, nicknames, scores, tags);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    Person(final BeamableObjectReader $in) throws IOException {
        super($in);
        // Positions the reader at name; later reads follow in sequence, so their order must match
        // $write.
        final ValueReader $t = $in.position("name");
        name = $t.readString();
        age = $t.readInt();
        nicknames = $t.readBeamable(IList.class, new GenericReader[] {ValueReader::readString});
        // The map needs two element readers, key first and then value.
        scores = $t.readBeamable(IMap.class, new GenericReader[] {ValueReader::readString, ValueReader::readInt});
        tags = $t.readBeamable(ISet.class, new GenericReader[] {ValueReader::readString});
        $in.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    static void $write(final Person person, final ValueWriter $out) throws IOException {
        // The write order here must stay identical to the reading constructor and to the field
        // order in _ScottysAgent.
        $out.writeString(person.name).writeInt(person.age)
            .writeBeamable(person.nicknames, new GenericWriter[] {(out, nickname) -> out.writeString((String) nickname)})
            .writeBeamable(person.scores, new GenericWriter[] {(out, key) -> out.writeString((String) key), (out, score) -> out.writeInt((Integer) score)})
            .writeBeamable(person.tags, new GenericWriter[] {(out, tag) -> out.writeString((String) tag)});
    }
}
