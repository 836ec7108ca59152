package unnamed

class WorkNameInsertionAdapter : lj2<WorkName>() {
    override fun b(): String {
        // OR IGNORE: a row that would break a uniqueness constraint is skipped without error.
        return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)"
    }

    override fun a(statement: cv7, entity: WorkName) {
        statement.X(1, entity.name)
        statement.X(2, entity.workSpecId)
    }
}
